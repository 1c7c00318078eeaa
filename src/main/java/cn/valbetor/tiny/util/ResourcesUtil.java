/*
 * Looks up an integer constant by reflection in a nested class of the package's R class, returning
 * 0 when no match is found or a step fails.
 */
package cn.valbetor.tiny.util;

import java.lang.reflect.Field;

public class ResourcesUtil {
	public static int getResourseIdByName(String pkg, String className, String name) {
		int id = 0;
		try {
			Class<?> rClazz = Class.forName(pkg + ".R");
			Class<?>[] rClazzs = rClazz.getClasses();
			Class<?> oneClazz = null;
			for(int i = 0; i < rClazzs.length; i++) {
				// Nested class names look like pkg.R$drawable, so element 1 of the split is the
				// simple name, e.g. drawable.
				if(rClazzs[i].getName().split("\\$")[1].equals(className)) {
					oneClazz = rClazzs[i];
					break;
				}
			}
			if(null != oneClazz) {
				Field field = oneClazz.getField(name);
				id = field.getInt(oneClazz);
			}
			
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		
		// Stays 0 when no nested class matches or a caught exception occurs.
		return id;
	}
	
}
