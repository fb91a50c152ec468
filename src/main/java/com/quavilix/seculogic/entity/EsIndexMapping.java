/*
 * Holds one field of an Elasticsearch index mapping and turns it into a grid row for display.
 * esToMap fills the name, the type and whether the field has subfields from one mapping entry. The
 * row is rendered either under the field's own name or with a ".keyword" suffix, with query type
 * and value as the last two cells, both defaulting to empty strings.
 */
package com.quavilix.seculogic.entity;

import com.dallelor.format.xml.GridRowXML;

import java.util.Map;

import org.apache.log4j.Logger;

public class EsIndexMapping {
    static Logger logger = Logger.getLogger(EsIndexMapping.class);

    public static final String ES_FIELD_POLICY_ID      = "policy_id";

    public String  fieldName;

    public boolean includeKeyword = false;

    public String  fieldType;

    public String  queryType = "";

    public String  queryValue = "";

    public EsIndexMapping( ) {
    }

    /**
     * Any "fields" map on the entry sets includeKeyword, without looking at what the map holds. A
     * missing "type" leaves fieldType null, and includeKeyword is never reset to false, so reusing
     * an instance keeps an earlier true.
     */
    public void esToMap( String key, Map<String, Object> esMap ) {
        fieldName = key;
        fieldType = (String)esMap.get("type");

        Object fields = esMap.get("fields");

        if( fields != null && fields instanceof Map ) {
            Map<String, Object> o = (Map<String, Object>)fields;

            if( o != null ) {
                includeKeyword = true;
            }
        }
    }

    private void parseMapValue( Map<String, Object> esMap ) {

    }

    public GridRowXML toXML( int rid ) {
        return new GridRowXML( ).setId( rid ).addCell( fieldName ).addCell( fieldType ).addCell( queryType ).addCell( queryValue );
    }

    /**
     * Same row as toXML except the first cell; for a field "user" the first cell becomes
     * "user.keyword", whether or not includeKeyword is set.
     */
    public GridRowXML toXMLOnlyKeywordFields( int rid ) {
        return new GridRowXML( ).setId( rid ).addCell( fieldName + ".keyword" ).addCell( fieldType ).addCell( queryType ).addCell( queryValue );
    }
}
