/*
 * Serializes a QuavilixResponse to Avro binary for the "application/avro" media type as a JAX-RS
 * body writer. The schema text is parsed once in the static initializer and shared by every call.
 * writeTo builds a new Jackson AvroMapper per call, encodes the whole response into a byte array
 * against that schema, and then writes it to the entity stream. isWriteable accepts every type and
 * prints its arguments to standard output. getSize supplies no length.
 */
package com.quavilix.seculogic.servlet;

import com.quavilix.servlet.frontend.mapper.QuavilixResponse;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.dataformat.avro.AvroMapper;
import com.fasterxml.jackson.dataformat.avro.AvroSchema;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

import org.apache.avro.Schema;

@Provider
@Produces("application/avro")
public class AvroProvider implements MessageBodyWriter<QuavilixResponse> {

	/**
	 * Nests three records: the top-level response holds a nullable array of items, each item holds
	 * a nullable array of result sets, and each result set's rows are arrays of strings. Nullable
	 * fields are unions with "null" listed first. The top-level status refers to ResultStatus only
	 * by name. That works because the parser meets the enum's full definition inside the item
	 * record before it reaches that reference.
	 */
	private static String SCHEMA_JSON = "{\n" + 
			"  \"type\" : \"record\",\n" + 
			"  \"name\" : \"QuavilixResponse\",\n" + 
			"  \"namespace\" : \"com.quavilix.seculogic.entity.vo\",\n" + 
			"  \"doc\" : \"Schema for com.quavilix.seculogic.entity.vo.QuavilixResponse\",\n" + 
			"  \"fields\" : [ {\n" + 
			"    \"name\" : \"responseList\",\n" + 
			"    \"type\" : [ \"null\", {\n" + 
			"      \"type\" : \"array\",\n" + 
			"      \"items\" : {\n" + 
			"        \"type\" : \"record\",\n" + 
			"        \"name\" : \"QuavilixResponseItem\",\n" + 
			"        \"doc\" : \"Schema for com.quavilix.seculogic.entity.vo.QuavilixResponseItem\",\n" + 
			"        \"fields\" : [ {\n" + 
			"          \"name\" : \"rawResult\",\n" + 
			"          \"type\" : [ \"null\", \"string\" ]\n" + 
			"        }, {\n" + 
			"          \"name\" : \"reqId\",\n" + 
			"          \"type\" : [ \"null\", \"string\" ]\n" + 
			"        }, {\n" + 
			"          \"name\" : \"resultsetList\",\n" + 
			"          \"type\" : [ \"null\", {\n" + 
			"            \"type\" : \"array\",\n" + 
			"            \"items\" : {\n" + 
			"              \"type\" : \"record\",\n" + 
			"              \"name\" : \"QuavilixResultSet\",\n" + 
			"              \"doc\" : \"Schema for com.quavilix.seculogic.entity.vo.QuavilixResultSet\",\n" + 
			"              \"fields\" : [ {\n" + 
			"                \"name\" : \"columnCount\",\n" + 
			"                \"type\" : \"int\"\n" + 
			"              }, {\n" + 
			"                \"name\" : \"columnList\",\n" + 
			"                \"type\" : [ \"null\", {\n" + 
			"                  \"type\" : \"array\",\n" + 
			"                  \"items\" : \"string\"\n" + 
			"                } ]\n" + 
			"              }, {\n" + 
			"                \"name\" : \"columnTypeList\",\n" + 
			"                \"type\" : [ \"null\", {\n" + 
			"                  \"type\" : \"array\",\n" + 
			"                  \"items\" : \"string\"\n" + 
			"                } ]\n" + 
			"              }, {\n" + 
			"                \"name\" : \"name\",\n" + 
			"                \"type\" : [ \"null\", \"string\" ]\n" + 
			"              }, {\n" + 
			"                \"name\" : \"rowCount\",\n" + 
			"                \"type\" : \"int\"\n" + 
			"              }, {\n" + 
			"                \"name\" : \"rows\",\n" + 
			"                \"type\" : [ \"null\", {\n" + 
			"                  \"type\" : \"array\",\n" + 
			"                  \"items\" : {\n" + 
			"                    \"type\" : \"array\",\n" + 
			"                    \"items\" : \"string\"\n" + 
			"                  }\n" + 
			"                } ]\n" + 
			"              } ]\n" + 
			"            }\n" + 
			"          } ]\n" + 
			"        }, {\n" + 
			"          \"name\" : \"showMeta\",\n" + 
			"          \"type\" : \"boolean\"\n" + 
			"        }, {\n" + 
			"          \"name\" : \"status\",\n" + 
			"          \"type\" : [ \"null\", {\n" + 
			"            \"type\" : \"enum\",\n" + 
			"            \"name\" : \"ResultStatus\",\n" + 
			"            \"doc\" : \"\",\n" + 
			"            \"symbols\" : [ \"OK\", \"ERROR\" ]\n" + 
			"          } ]\n" + 
			"        } ]\n" + 
			"      }\n" + 
			"    } ]\n" + 
			"  }, {\n" + 
			"    \"name\" : \"serverProcTimeMilli\",\n" + 
			"    \"type\" : \"long\"\n" + 
			"  }, {\n" + 
			"    \"name\" : \"status\",\n" + 
			"    \"type\" : [ \"null\", \"ResultStatus\" ]\n" + 
			"  }, {\n" + 
			"    \"name\" : \"version\",\n" + 
			"    \"type\" : [ \"null\", \"string\" ]\n" + 
			"  } ]\n" + 
			"}";
	/**
	 * setValidate(true) makes the parser check type and field names. A parse error fails class
	 * initialization, so the provider cannot be loaded at all.
	 */
	static AvroSchema schema;
	
	static {
		Schema raw = new Schema.Parser().setValidate(true).parse(SCHEMA_JSON);
		schema = new AvroSchema(raw);
	}
	
	@Override
	public long getSize(QuavilixResponse quavilixResponse, Class<?> type, Type genericType, Annotation[] annotations,
			MediaType mediaType) {
		// Returns 0 rather than a computed byte count; the real length is known only after
		// encoding in writeTo.
		return 0;
	}

	@Override
	public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		System.out.println("----------------- isWriteable ---");
		System.out.println(type);
		System.out.println(genericType);
		System.out.println(annotations);
		System.out.println(mediaType);
		System.out.println("----------------- isWriteable end ---");
		// Accepts any class and media type without checking. Matching therefore rests on the
		// @Produces media type and the generic type parameter.
		return true;
	}

	@Override
	public void writeTo(QuavilixResponse response, Class<?> type, Type genericType, Annotation[] annotations,
			MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
			throws IOException, WebApplicationException {
		AvroMapper mapper = new AvroMapper();
		// Properties of the response object that have no field in the schema are skipped instead
		// of causing an error. For example, a result set's creation date, which CSVProvider
		// prints, has no field here.
		mapper.enable(JsonGenerator.Feature.IGNORE_UNKNOWN);

		// The whole encoded payload is held in memory before any byte reaches the stream.
		byte[] data = mapper.writer(schema)
				.writeValueAsBytes(response);
		System.out.println("writeTo ------------- " + data.length);
		entityStream.write(data);
	}
}
