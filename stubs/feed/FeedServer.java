package feed;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the shayari feed's server, which can't be had here. It answers the feed's request
 * (json=get_category_posts_android_hos, id, count, page) on port 80 from the posts of
 * stubs/feed/posts.json: the category's title, post_count and pages, and that page's posts.
 */
public class FeedServer {

	private static HttpServer server;

	public static void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		server.createContext("/", FeedServer::answer);
		server.start();
	}

	public static void stop() {
		server.stop(0);
	}

	private static void answer(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
			String[] keyValue = pair.split("=", 2);
			query.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
		}
		JsonObject data = new Gson().fromJson(Files.readString(Paths.get("stubs/feed/posts.json")), JsonObject.class);
		int status = 404;
		JsonObject answer = new JsonObject();
		if ("get_category_posts_android_hos".equals(query.get("json")) && data.get("id").getAsString().equals(query.get("id"))) {
			JsonArray posts = data.getAsJsonArray("posts");
			int count = Integer.parseInt(query.get("count"));
			int page = Integer.parseInt(query.get("page"));
			JsonObject category = new JsonObject();
			category.add("title", data.get("title"));
			category.addProperty("post_count", posts.size());
			category.addProperty("pages", (posts.size() + count - 1) / count);
			JsonArray pagePosts = new JsonArray();
			for (int i = Math.max(0, (page - 1) * count); i < Math.min(page * count, posts.size()); i++) {
				JsonObject post = new JsonObject();
				post.add("content", posts.get(i));
				pagePosts.add(post);
			}
			answer.add("category", category);
			answer.add("posts", pagePosts);
			status = 200;
		}
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
