/*
 * Exposes a display table: column types, column names, row values and an optional color set.
 */
package com.quavilix.seculogic.entity.summary;

import java.util.List;
import java.util.Optional;

public interface IFFrontEndDataSet
{
	List<String> getColType();
	List<String> getColName();
	List<List<String>> getResultSet();
	
	Optional<List<List<String>>> getColorSet();
}
