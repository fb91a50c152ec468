/*
 * Abstract processor that runs one of seven CRUD-style operations, chosen by the `crudType`
 * request parameter. Both fields are public and carry `@ElParameter`, so
 * `AbstractProcessor.prepare` fills them from the request before `execute` dispatches. `execute`
 * is final, so subclasses only implement the operations.
 */
package com.quavilix.servlet.frontend;

import com.quavilix.annotation.ElParameter;
import com.quavilix.servlet.frontend.mapper.QuavilixResponseItem;

public abstract class CRUDProcessor extends AbstractProcessor {
    @ElParameter
    public String crudType = null;

    /**
     * Stays -1 when the request has no `limit` parameter.
     */
    @ElParameter
    public int limit = -1;

    public abstract QuavilixResponseItem insert() throws Exception;

    public abstract QuavilixResponseItem update() throws Exception;

    public abstract QuavilixResponseItem delete() throws Exception;

    public abstract QuavilixResponseItem selectById() throws Exception;

    public abstract QuavilixResponseItem selectAll() throws Exception;

    public abstract QuavilixResponseItem query() throws Exception;

    public abstract QuavilixResponseItem filterQuery() throws Exception;

    /**
     * An unknown `crudType` throws an exception naming the value. A null `crudType`, left when
     * `prepare` found no parameter, makes the string switch throw `NullPointerException`.
     */
    @Override
    public final QuavilixResponseItem execute() throws Exception {
        QuavilixResponseItem result = null;
        switch (crudType) {
            case "CREATE":
                result = insert();
                break;
            case "READ_BY_PK":
                result = selectById();
                break;
            case "READ_ALL":
                result = selectAll();
                break;
            case "UPDATE":
                result = update();
                break;
            case "DELETE":
                result = delete();
                break;
            case "QUERY":
                result = query();
                break;
            case "FILTERQUERY":
                result = filterQuery();
                break;
            default:
                throw new Exception("invalid crudType '" + crudType + "'");
        }

        return result;
    }

    /**
     * Returns an OK response carrying only the request id, so `reqItem` must already be set by
     * `prepare`.
     */
    protected QuavilixResponseItem empty() {
        return QuavilixResponseItem.ok(reqItem.getReqId());
    }
}
