/*
 * Checks the answers a ClassRegistry gives: which classes its listing holds, lookup of descriptors
 * by name, assignability, the interface and abstract kinds, and the subclasses of a type. Each
 * test also tries unknown names to show that they yield null or false rather than an exception.
 */
package com.dravivik.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The class registry's answers to the class choosers and wizards.
 */
public class ClassRegistryTest
{
	/**
	 * JUnit makes a new test instance for each test method by default, so each test gets its own
	 * registry.
	 */
	private final ClassRegistry reg = new ClassRegistry();

	/**
	 * Its class is anonymous, so its generated name is used to prove that the listing leaves such
	 * classes out.
	 */
	private final Runnable anonymous = new Runnable() { public void run() { } };

	/**
	 * Scans the whole listing by name on each call and returns false when nothing matches.
	 */
	private boolean listed(String name)
	{
		for (ClassDescriptor cd : reg.getClassDescriptors())
			if (cd.getName().equals(name))
				return true;
		return false;
	}

	@Test
	public void listsJdkCollectionsAndClassPathClasses()
	{
		assertTrue(listed("java.util.ArrayList"));
		assertTrue(listed("java.util.HashMap"));
		assertTrue(listed("com.dravivik.util.Tools"), "a class of the class path");
		assertTrue(listed("com.dravivik.util.ClassRegistryTest"));
		assertFalse(listed(anonymous.getClass().getName()), "anonymous classes are skipped");
		assertNotNull(reg.getClassDescriptor("javax.swing.JButton"), "any loadable class by name");
		assertNull(reg.getClassDescriptor("no.such.Clazz"));
	}

	@Test
	public void answersAssignabilityAndKinds()
	{
		ClassDescriptor list = new ClassDescriptor("java.util.ArrayList");
		ClassDescriptor map = new ClassDescriptor("java.util.HashMap");

		assertTrue(reg.isTypeAssignableFrom("java.util.Collection", list));
		assertFalse(reg.isTypeAssignableFrom("java.util.Collection", map));
		assertTrue(reg.isTypeAssignableFrom("java.util.Map", map));
		assertFalse(reg.isTypeAssignableFrom("no.such.Type", list));
		assertFalse(reg.isTypeAssignableFrom("java.util.Map", new ClassDescriptor("no.such.Clazz")));

		assertTrue(new ClassDescriptor("java.util.List").isInterface());
		// An interface is not reported as abstract, so the two kinds never overlap in these
		// answers.
		assertFalse(new ClassDescriptor("java.util.List").isAbstract());
		assertTrue(new ClassDescriptor("java.util.AbstractList").isAbstract());
		assertFalse(list.isInterface());
		assertFalse(list.isAbstract());
	}

	@Test
	public void subClassesOfAType()
	{
		List subs = Arrays.asList(reg.getSubClasses("java.util.Map"));

		assertTrue(subs.contains(java.util.HashMap.class));
		assertTrue(subs.contains(java.util.TreeMap.class));
		assertFalse(subs.contains(java.util.Map.class), "the type itself is excluded");
		assertFalse(subs.contains(java.util.ArrayList.class));
		// An unknown type gives null, not an empty array.
		assertNull(reg.getSubClasses("no.such.Type"));
	}
}
