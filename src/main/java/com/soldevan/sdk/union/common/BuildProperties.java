package com.soldevan.sdk.union.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 系统构建属性 (/system/build.prop), AndroidOSInfo.isMIUI 用来查找 MIUI 的属性.
 */
public class BuildProperties {

	private static final String BUILD_PROP = "/system/build.prop";

	private final Properties properties = new Properties();

	private BuildProperties() throws IOException {
		InputStream in = new FileInputStream(new File(BUILD_PROP));
		try {
			properties.load(in);
		} finally {
			in.close();
		}
	}

	/** 读取系统构建属性, 没有属性文件时抛出 IOException */
	public static BuildProperties newInstance() throws IOException {
		return new BuildProperties();
	}

	public String getProperty(final String name, final String defaultValue) {
		return properties.getProperty(name, defaultValue);
	}
}
