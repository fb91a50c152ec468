/*
 * Implements `IFrontEndDataSet` with no data: each list getter returns an immutable empty list and
 * the color set is an empty `Optional`, so callers see zero rows and no colors.
 */
package com.quavilix.servlet.frontend;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class FrontEndDummy implements IFrontEndDataSet{

    @Override
    public List<String> getColType() {
        return Collections.emptyList();
    }

    @Override
    public List<String> getColName() {
        return Collections.emptyList();
    }

    @Override
    public List<List<String>> getResultSet() {
        return Collections.emptyList();
    }

    @Override
    public Optional<List<List<String>>> getColorSet() {
        return Optional.empty();
    }
}
