package com.zebra.sdk.common.card.comm.internal;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import java.io.IOException;

/**
 * SNMPv1 GET of a single value from one printer.
 */
public class SnmpUtil {
    private final String community;
    private final int retries;
    private final int timeout;

    public SnmpUtil(String community, int retries, int timeout) {
        this.community = community;
        this.retries = retries;
        this.timeout = timeout;
    }

    /** The value of oid at address (UDP port 161) as text, or "" when there is no answer. */
    public String get(String address, String oid) {
        Snmp snmp = null;
        try {
            snmp = new Snmp(new DefaultUdpTransportMapping());
            snmp.listen();
            CommunityTarget target = new CommunityTarget();
            target.setCommunity(new OctetString(community));
            target.setAddress(new UdpAddress(address + "/161"));
            target.setVersion(SnmpConstants.version1);
            target.setRetries(retries);
            target.setTimeout(timeout);
            PDU pdu = new PDU();
            pdu.add(new VariableBinding(new OID(oid)));
            pdu.setType(PDU.GET);
            ResponseEvent event = snmp.send(pdu, target);
            PDU response = event == null ? null : event.getResponse();
            if (response == null || response.getErrorStatus() != PDU.noError || response.size() == 0) {
                return "";
            }
            return response.get(0).getVariable().toString();
        } catch (IOException e) {
            return "";
        } finally {
            if (snmp != null) {
                try {
                    snmp.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
