/*
 * Declares an empty class with no fields or methods.
 */
package com.quavilix.storage.elasticsearch.dao;

public class BatchEsDAO {
}
