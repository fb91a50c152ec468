/*
 * Describes a tabular data set as column types, column names, string rows and optional color rows.
 */
package com.quavilix.servlet.frontend;

import java.util.List;
import java.util.Optional;

public interface IFrontEndDataSet {

    List<String> getColType();

    List<String> getColName();

    List<List<String>> getResultSet();

    Optional<List<List<String>>> getColorSet();
}
