// Local stand-in for the Telegram Bot API (the outside server TelegramPlugin posts alerts to),
// for runs and tests on this machine. It serves POST /bot<token>/sendMessage with a JSON body
// {"chat_id": ..., "text": ...}, answers as the Bot API does ({"ok":true,"result":{message}} or
// {"ok":false,"error_code":...,"description":...}), and appends each accepted message as one JSON
// line to the record file. Run it from the repo root with Gson on the class path:
//   java -cp "$(cat target/classpath.txt)" stubs/TelegramBotApi.java [port=8081] [record file=telegram-received.jsonl] [token]
// With a token given, other tokens get 401 Unauthorized; without one, any token is accepted.
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TelegramBotApi {
	static final Pattern PATH = Pattern.compile("^/bot([^/]+)/([^/]+)$");
	static final AtomicInteger messageId = new AtomicInteger();
	static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
		Path record = Path.of(args.length > 1 ? args[1] : "telegram-received.jsonl");
		String token = args.length > 2 ? args[2] : null;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ex -> {
			try {
				handle(ex, record, token);
			} catch (RuntimeException e) {
				reply(ex, 400, error(400, "Bad Request: " + e.getMessage()));
			} finally {
				ex.close();
			}
		});
		server.start();
		System.out.println("Telegram Bot API stand-in on http://127.0.0.1:" + port + ", recording to " + record.toAbsolutePath());
	}

	static void handle(HttpExchange ex, Path record, String token) throws IOException {
		Matcher m = PATH.matcher(ex.getRequestURI().getPath());
		if (!m.matches() || !m.group(2).equals("sendMessage")) {
			reply(ex, 404, error(404, "Not Found"));
			return;
		}
		if (token != null && !token.equals(m.group(1))) {
			reply(ex, 401, error(401, "Unauthorized"));
			return;
		}
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		JsonObject req = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
		String chatId = req.has("chat_id") ? req.get("chat_id").getAsString() : "";
		String text = req.has("text") ? req.get("text").getAsString() : "";
		if (chatId.isEmpty()) {
			reply(ex, 400, error(400, "Bad Request: chat_id is empty"));
			return;
		}
		if (text.isEmpty()) {
			reply(ex, 400, error(400, "Bad Request: message text is empty"));
			return;
		}
		Map<String, Object> got = new LinkedHashMap<>();
		got.put("chat_id", chatId);
		got.put("text", text);
		String line = gson.toJson(got);
		synchronized (TelegramBotApi.class) {
			Files.writeString(record, line + "\n", StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		}
		System.out.println(line);

		Map<String, Object> from = new LinkedHashMap<>();
		from.put("id", 1);
		from.put("is_bot", true);
		from.put("first_name", "stand-in");
		Map<String, Object> chat = new LinkedHashMap<>();
		chat.put("id", chatId.matches("-?\\d+") ? (Object) Long.parseLong(chatId) : chatId);
		chat.put("type", chatId.startsWith("-") ? "group" : "private");
		Map<String, Object> message = new LinkedHashMap<>();
		message.put("message_id", messageId.incrementAndGet());
		message.put("from", from);
		message.put("chat", chat);
		message.put("date", System.currentTimeMillis() / 1000);
		message.put("text", text);
		Map<String, Object> ok = new LinkedHashMap<>();
		ok.put("ok", true);
		ok.put("result", message);
		reply(ex, 200, ok);
	}

	static Map<String, Object> error(int code, String description) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("ok", false);
		m.put("error_code", code);
		m.put("description", description);
		return m;
	}

	static void reply(HttpExchange ex, int status, Map<String, Object> json) throws IOException {
		byte[] out = gson.toJson(json).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}
}
