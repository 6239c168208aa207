package com.zebra.sdk.common.card.utilities.internal;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Lists the classes of a package on the context class path, from a jar or from directories, and
 * wraps a few reflection calls.
 */
public class ReflectionUtil {

	/**
	 * Private helper method.
	 * 
	 * @param directory
	 *            The directory to start with
	 * @param packageName
	 *            The package name to search for. Will be needed for getting the
	 *            Class object.
	 * @return A list of classes.
	 * @throws ClassNotFoundException
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static List<Class<?>> findClasses(File directory, String packageName) throws ClassNotFoundException {
		// Recurses into subdirectories, adding each directory name to the package name. A
		// directory that does not exist yields an empty list.
		List classes = new ArrayList();
		if (!directory.exists()) {
			return classes;
		}
		File[] files = directory.listFiles();
		for (File file : files) {
			if (file.isDirectory()) {
				classes.addAll(findClasses(file, packageName + "." + file.getName()));
			} else if (file.getName().endsWith(".class")) {
				// Strips the 6-character ".class" suffix, so "Foo.class" under package "a.b" loads
				// "a.b.Foo". Class.forName also initializes each class it loads.
				classes.add(Class.forName(packageName + "." + file.getName().substring(0, file.getName().length() - 6)));
			}
		}

		return classes;
	}

	/**
	 * Scans all classes accessible from the context class loader which belong
	 * to the given package and subpackages.
	 *
	 * @param packageName
	 *            The base package
	 * @return The classes
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	private static Class<?>[] getClasses(String packageName) throws IOException,
			ClassNotFoundException {
		ClassLoader classLoader = Thread.currentThread()
				.getContextClassLoader();
		// Resource paths use slashes, so "com.x.y" is looked up as "com/x/y".
		String path = packageName.replace('.', '/');
		URL resource = classLoader.getResource(path);
		List<Class<?>> classes = new ArrayList<Class<?>>();
		
		//Check if we're running from a jar.
		if (resource != null && resource.getProtocol().equals("jar")) {
			//If this is a jar, decode it and get the actual file path.
			String fileResource = URLDecoder.decode(resource.getFile(), "UTF-8");
			// After decoding, the file part of a jar URL looks like "file:/dir/app.jar!/com/x".
			// Skipping the 5 characters of "file:" and cutting at "!" leaves "/dir/app.jar".
			String filePath = fileResource.substring(5, fileResource.indexOf("!"));
			JarFile jar = new JarFile(filePath);
			try {
			Enumeration<JarEntry> entries = jar.entries();
			while (entries.hasMoreElements()) {
				JarEntry entry = entries.nextElement();
				String name = entry.getName();
				// Every entry under the path that ends in ".class" is taken, including those in
				// subpackages. "com/x/Foo.class" becomes "com.x.Foo".
				if (name.startsWith(path + "/") && name.length() > path.length() + 5 && name.endsWith(".class")) {
					String className = name.replace('/', '.');
					className = className.substring(0, className.length() - 6);
					Class<?> cls = Class.forName(className);
					classes.add(cls);
				}
			}
			} finally {
				jar.close();
			}
		} else {
			// Outside a jar, every class path root that holds the package contributes a directory,
			// so a package spread over several roots is merged.
			Enumeration resources = classLoader.getResources(path);
			List dirs = new ArrayList();
			while (resources.hasMoreElements()) {
				URL res = (URL) resources.nextElement();
				dirs.add(new File(URLDecoder.decode(res.getFile().replace("+", "%2B"), "UTF-8")));
			}
			for (Object directory : dirs) {
				classes.addAll(findClasses((File) directory, packageName));
			}
		}
		
		return classes.toArray(new Class[classes.size()]);
	}
		
	/**
	 * Returns the set of Class objects for every class in the given included
	 * package.
	 * 
	 * @param includedPackage
	 *            The package to search all the classes for.
	 * @return The set of all Classes that appear in the given package.
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public static Set<Class<?>> getClassesInPackage(String includedPackage)
			throws IOException, ClassNotFoundException {
		Class<?>[] classesInIncludedPackage = getClasses(includedPackage);
		// Duplicates collapse into the set, and iteration order is not defined.
		Set<Class<?>> classSet = new HashSet<Class<?>>(
				Arrays.asList(classesInIncludedPackage));
		return classSet;
	}

	/**
	 * Gets the Set of concrete classes that are assignable to the given
	 * super-type in the given package.
	 * 
	 * @param includedPackage
	 *            The packaged to search for classes in.
	 * @param type
	 *            The super-type the classes should be instances of.
	 * @return A Set of Class objects for the concrete classes assignable to the
	 *         given type.
	 * @throws ClassNotFoundException
	 * @throws IOException
	 */
	public static Set<Class<?>> getClassesInPackageExtending(
			String includedPackage, Class<?> type) throws IOException,
			ClassNotFoundException {
		Set<Class<?>> allClasses = getClassesInPackage(includedPackage);
		Iterator<Class<?>> iter = allClasses.iterator();
		while (iter.hasNext()) {
			Class<?> clazz = iter.next();
			// Interfaces also carry the abstract modifier, so only concrete classes assignable to
			// type remain. type itself stays if it is concrete.
			if (Modifier.isAbstract(clazz.getModifiers())
					|| !type.isAssignableFrom(clazz)) {
				iter.remove();
			}
		}

		return allClasses;
	}
	
	public static Method getMethod(Object obj, String name,
			Class<?>[] parameterTypes) throws NoSuchMethodException {
		Class<?> cls = obj.getClass();
		// Class.getMethod finds only public methods of the runtime class, including inherited
		// ones.
		return cls.getMethod(name, parameterTypes);
	}

	public static String getSimpleName(Object obj) {
		return obj.getClass().getSimpleName();
	}

	public static Object invokeMethod(Method method, Object obj,
			Object[] parameters) throws IllegalAccessException,
			InvocationTargetException {
		return method.invoke(obj, parameters);
	}
}
