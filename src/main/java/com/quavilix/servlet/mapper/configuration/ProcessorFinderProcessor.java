package com.quavilix.servlet.mapper.configuration;

import com.quavilix.seculogic.entity.User;
import com.quavilix.servlet.frontend.AbstractProcessor;
import com.quavilix.servlet.frontend.mapper.QuavilixRequestItem;
import com.quavilix.servlet.frontend.mapper.QuavilixResponseItem;
import com.quavilix.servlet.frontend.mapper.QuavilixResultSet;
import com.google.common.collect.ImmutableSet;
import com.google.common.reflect.ClassPath;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Lists each top-level class under com.quavilix.product and its subpackages that extends
 * AbstractProcessor, one row per class name with an empty description.
 */
public class ProcessorFinderProcessor extends AbstractProcessor {

	public ProcessorFinderProcessor() {
	}

	@Override
	public void prepare(QuavilixRequestItem reqItem, User loginuser, HashMap<String, String> ctxParam)
			throws Exception {
		super.prepare(reqItem, loginuser, ctxParam);
	}

	@Override
	public QuavilixResponseItem execute() throws Exception {
		QuavilixResponseItem resItem = new QuavilixResponseItem();
		resItem.setReqId(reqItem.getReqId());

		QuavilixResultSet ers = new QuavilixResultSet("AvailableProcessor");
		ers.setColumnList(Arrays.asList("ProcessorClass", "Description"));
		ers.setColumnTypeList(Arrays.asList("String", "String"));

		resItem.addResultSet(ers);
		// Meta requests get the column layout without a classpath scan.
		if (showMeta) {
			return makeMetaResult(resItem, this);
		}
		/* Scan the context class loader for processor classes under com.quavilix.product */
		ClassPath cp = ClassPath.from(Thread.currentThread().getContextClassLoader());

		ImmutableSet<ClassPath.ClassInfo> topLevelClasses = cp.getTopLevelClassesRecursive("com.quavilix.product");

		topLevelClasses.stream().filter(ci -> {
			// Loads every top-level class in the tree, so a class that fails to load ends the scan
			// with an error.
			return (AbstractProcessor.class.isAssignableFrom(ci.load()));
		}).forEach(ci -> {
			try {
				ers.addRow(Arrays.asList(ci.getName(), ""));
			} catch (Exception e) { // Checked exceptions not allowed in Java 8 stream.
				e.printStackTrace();
			}
		});

		return resItem;
	}

}
