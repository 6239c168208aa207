/*
 * Decodes a V2 config JSON string with the shared Json and rebuilds it as the kiosk's own models.
 * Branding, questions, departments and an optional print rule go into an AppConfig, and staff
 * entries become StaffMember objects. Departments are read twice: once into an id-to-name map that
 * gives each staff member a department name, and once into Department objects. Logo and background
 * references go through the caller's resolveFile function and come back as file URI strings, or as
 * null.
 */
package com.quarolio.kiosk.config;

import com.quarolio.kiosk.data.models.AppBranding;
import com.quarolio.kiosk.data.models.AppConfig;
import com.quarolio.kiosk.data.models.BadgeTemplateRef;
import com.quarolio.kiosk.data.models.Department;
import com.quarolio.kiosk.data.models.PrinterRef;
import com.quarolio.kiosk.data.models.Question;
import com.quarolio.kiosk.data.models.StaffMember;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;

/**
 * Maps a config-server V2 payload (see {@link V2Config}) onto the kiosk's own {@link UiConfig}.
 */
public final class UiConfigKt {
    /**
     * resolveFile maps an asset reference to a local File, or to null. It is called once for each
     * non-null reference, so at most twice: once for the logo and once for the background image.
     */
    public static final UiConfig uiConfigFrom(String json, Function1 resolveFile) {
        V2Config v2Config = KioskConfigKt.getConfigJson().decodeFromString(V2Config.Companion.serializer(), json);
        Iterable departments = v2Config.getDepartments();
        // Sizes the map from the department count, using 10 when the count isn't known, and raises
        // it to at least 16.
        int mapCapacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(departments, 10));
        if (mapCapacity < 16) {
            mapCapacity = 16;
        }
        LinkedHashMap departmentNames = new LinkedHashMap(mapCapacity);
        Iterator departmentIterator = departments.iterator();
        while (departmentIterator.hasNext()) {
            V2Named v2Named = (V2Named) departmentIterator.next();
            // put overwrites an existing key, so for duplicate department ids the map keeps the
            // name seen last.
            departmentNames.put(v2Named.getId(), v2Named.getName());
        }
        String primaryColor;
        // A missing primary colour becomes an empty string. The other app fields pass through
        // unchanged, and the seven logout flags are boxed into Booleans.
        AppBranding appBranding = new AppBranding(v2Config.getApp().getId(), v2Config.getApp().getName(), (primaryColor = v2Config.getApp().getPrimaryColor()) == null ? "" : primaryColor, v2Config.getApp().getSecondaryColor(), v2Config.getApp().getTheme(), fileUriOf(resolveFile, v2Config.getApp().getLogoUrl()), fileUriOf(resolveFile, v2Config.getApp().getBackgroundImageUrl()), v2Config.getApp().isLocked(), Boolean.valueOf(v2Config.getLogout().getAnonymous()), Boolean.valueOf(v2Config.getLogout().getByBadgeScan()), Boolean.valueOf(v2Config.getLogout().getByCode()), Boolean.valueOf(v2Config.getLogout().getByName()), Boolean.valueOf(v2Config.getLogout().getByEmail()), Boolean.valueOf(v2Config.getLogout().getByPhone()), Boolean.valueOf(v2Config.getLogout().getByCompany()));
        List<Question> questions = v2Config.getQuestions();
        Iterable departmentsForList = v2Config.getDepartments();
        Collection departmentItems = new ArrayList(CollectionsKt.collectionSizeOrDefault(departmentsForList, 10));
        Iterator departmentListIterator = departmentsForList.iterator();
        while (departmentListIterator.hasNext()) {
            V2Named v2Named = (V2Named) departmentListIterator.next();
            // Every Department is built with null as its third argument.
            departmentItems.add(new Department(v2Named.getId(), v2Named.getName(), null));
        }
        List departmentList = (List) departmentItems;
        V2PrintRule printRule = v2Config.getPrintRule();
        // When a print rule is present, the PrintRuleConfig gets true as its first argument, with
        // the badge template and printer fields copied over. When there is no print rule, the
        // AppConfig gets null in its place.
        AppConfig appConfig = new AppConfig(appBranding, questions, departmentList, printRule != null ? new com.quarolio.kiosk.data.models.PrintRuleConfig(true, new BadgeTemplateRef(printRule.getBadgeTemplate().getId(), printRule.getBadgeTemplate().getName()), new PrinterRef(printRule.getPrinter().getId(), printRule.getPrinter().getName(), printRule.getPrinter().getAddress(), printRule.getPrinter().getConnection(), printRule.getPrinter().getModel())) : null);
        Iterable staff = v2Config.getStaff();
        Collection staffMembers = new ArrayList(CollectionsKt.collectionSizeOrDefault(staff, 10));
        Iterator staffIterator = staff.iterator();
        while (staffIterator.hasNext()) {
            V2Staff v2Staff = (V2Staff) staffIterator.next();
            // Each staff member gets an empty string as the third field. The department name is
            // looked up only when departmentId is set, and it is null when that id is not among
            // the departments.
            staffMembers.add(new StaffMember(v2Staff.getId(), v2Staff.getName(), "", v2Staff.getDepartmentId(), v2Staff.getDepartmentId() != null ? (String) departmentNames.get(v2Staff.getDepartmentId()) : null, v2Staff.getJobTitle()));
        }
        return new UiConfig(appConfig, (List) staffMembers);
    }

    /**
     * Returns null when the reference is null or resolveFile gives null. Otherwise it returns the
     * File's URI text, so the path /data/x.png becomes file:/data/x.png.
     */
    private static final String fileUriOf(Function1 resolveFile, String reference) {
        File file;
        URI uri;
        if (reference != null && (file = (File) resolveFile.invoke(reference)) != null && (uri = file.toURI()) != null) {
            return uri.toString();
        }
        return null;
    }
}
