package com.igaworks.impl;

/** Stand-in for the maker's analytics framework (a tracking service, not served here): its one instance. */
public class CommonFrameworkFactory {

	private static final CommonFrameworkImpl framework = new CommonFrameworkImpl();

	public static CommonFrameworkImpl getCommonFramework() {
		return framework;
	}
}
