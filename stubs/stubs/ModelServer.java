/*
 * Runs a JDK HttpServer in which answer decodes the URL-encoded form, hands it to changed or
 * predict, and sends back the result as JSON. changed rebuilds each file's text from the prefix
 * stored per fileid up to the sent offset, and drops that text and gives null when the MD5 does
 * not match. predict keeps no state between requests.
 */
package stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Stand-in for the model server, a program outside this code. It serves POST /changed (typo
 * corrections) and /predict (completions) as ../shared/DESIGN.md's protocol says, computing each
 * answer from the text it is sent. Start: ModelServer [port], default 8787.
 */
public class ModelServer {
	static final Pattern WORD = Pattern.compile("[A-Za-z_$][A-Za-z0-9_$]*");
	static final Pattern TOKEN = Pattern.compile("[A-Za-z0-9_$]+|\\S");
	static final int MAX_PREDICTIONS = 5;

	record Correction(boolean autoFix, int from, int to, String original, String replacement, double probability) {
	}

	record LongPredict(List<String> tokens, String current, List<Object> rescues, List<Object> rCompletions, List<Integer> parLocations) {
	}

	record SortResult(String word, double prob) {
	}

	/** The last text per fileid. */
	final Map<String, String> texts = new ConcurrentHashMap<>();
	final HttpServer server;

	public ModelServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/changed", exchange -> answer(exchange, this::changed));
		server.createContext("/predict", exchange -> answer(exchange, this::predict));
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8787;
		new ModelServer(port);
		System.out.println("Model server stand-in listening on http://localhost:" + port + "/");
	}

	/** Reads the form, answers the handler's object as JSON, or 409 Conflict when it gives null. */
	void answer(HttpExchange exchange, Function<Map<String, String>, Object> handler) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		Object result = handler.apply(form);
		byte[] body = (result == null ? "Conflict" : new Gson().toJson(result)).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(result == null ? 409 : 200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	Object changed(Map<String, String> form) {
		String fileId = form.get("fileid");
		int offset = Integer.parseInt(form.get("offset"));
		String stored = texts.get(fileId);
		String text = null;
		if (offset == 0) {
			text = form.get("text");
		} else if (stored != null && offset <= stored.length()) {
			text = stored.substring(0, offset) + form.get("text");
		}
		if (text == null || !md5(text).equals(form.get("md5"))) {
			texts.remove(fileId);
			return null;
		}
		texts.put(fileId, text);
		boolean retracement = Boolean.parseBoolean(form.get("retracementyQuery"));
		return Map.of("err", 0, "corrections", retracement ? List.of() : corrections(text));
	}

	static String md5(String text) {
		try {
			return java.util.HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * For a word just ended by a non-identifier character: (1) when it stands nowhere else and is one
	 * edit away from exactly one identifier found elsewhere, that identifier; (2) for a ',' after a
	 * word that elsewhere is followed by '.' and never by ',', a '.'.
	 */
	static List<Correction> corrections(String text) {
		List<Correction> corrections = new ArrayList<>();
		List<MatchResult> words = WORD.matcher(text).results().collect(Collectors.toList());
		int end = text.length() - 1;
		if (words.isEmpty() || words.get(words.size() - 1).end() != end) {
			return corrections;
		}
		MatchResult last = words.remove(words.size() - 1);
		String word = last.group();
		Set<String> near = new HashSet<>();
		boolean seen = false, dot = false, comma = false;
		for (MatchResult other : words) {
			if (other.group().equals(word)) {
				seen = true;
				dot |= text.charAt(other.end()) == '.';
				comma |= text.charAt(other.end()) == ',';
			} else if (oneEditAway(word, other.group())) {
				near.add(other.group());
			}
		}
		if (!seen && near.size() == 1) {
			corrections.add(new Correction(true, last.start(), last.end(), word, near.iterator().next(), 1.0));
		}
		if (text.endsWith(",") && dot && !comma) {
			corrections.add(new Correction(true, end, end + 1, ",", ".", 1.0));
		}
		return corrections;
	}

	/** One insert, delete, change, or swap of two neighbours turns a into b. */
	static boolean oneEditAway(String a, String b) {
		if (a.length() < b.length()) {
			return oneEditAway(b, a);
		}
		int i = 0;
		while (i < b.length() && a.charAt(i) == b.charAt(i)) {
			i++;
		}
		if (a.length() == b.length() + 1) {
			return a.substring(i + 1).equals(b.substring(i));
		}
		if (a.length() != b.length() || i == a.length()) {
			return false;
		}
		return a.substring(i + 1).equals(b.substring(i + 1))
				|| i + 1 < a.length() && a.charAt(i) == b.charAt(i + 1) && a.charAt(i + 1) == b.charAt(i) && a.substring(i + 2).equals(b.substring(i + 2));
	}

	/**
	 * Wherever the two tokens before the caret's current word stand earlier, followed by a token
	 * that starts with it, the tokens from there to the end of that line are one prediction.
	 */
	Object predict(Map<String, String> form) {
		String text = form.get("text");
		Matcher currentMatcher = Pattern.compile("[A-Za-z0-9_$]*$").matcher(text);
		currentMatcher.find();
		String current = currentMatcher.group();
		String before = text.substring(0, text.length() - current.length());
		List<MatchResult> tokens = TOKEN.matcher(before).results().collect(Collectors.toList());
		int n = tokens.size();
		Set<List<String>> predictions = new LinkedHashSet<>();
		for (int k = 0; k + 2 < n - 2; k++) {
			if (tokens.get(k).group().equals(tokens.get(n - 2).group()) && tokens.get(k + 1).group().equals(tokens.get(n - 1).group())
					&& tokens.get(k + 2).group().startsWith(current)) {
				List<String> prediction = new ArrayList<>(List.of(tokens.get(k + 2).group().substring(current.length())));
				for (int j = k + 3; j < n; j++) {
					String space = before.substring(tokens.get(j - 1).end(), tokens.get(j).start());
					if (space.contains("\n")) {
						break;
					}
					if (!space.isEmpty()) {
						prediction.add("");
					}
					prediction.add(tokens.get(j).group());
				}
				predictions.add(prediction);
			}
		}
		List<LongPredict> longPredicts = predictions.stream().sorted(Comparator.comparingInt(p -> -p.size())).limit(MAX_PREDICTIONS)
				.map(p -> new LongPredict(p, current, List.of(), List.of(), parLocations(p))).collect(Collectors.toList());
		List<String> words = tokens.stream().map(MatchResult::group).collect(Collectors.toList());
		List<SortResult> sortResults = new ArrayList<>();
		for (String proposal : new Gson().fromJson(form.getOrDefault("existProposals", "[]"), String[].class)) {
			sortResults.add(new SortResult(proposal, words.stream().filter(proposal::equals).count()));
		}
		sortResults.sort(Comparator.comparingDouble(r -> -r.prob()));
		return Map.of("longPredicts", longPredicts, "sortResults", sortResults, "blacklist", List.of());
	}

	/** Indexes of the tokens between parentheses. */
	static List<Integer> parLocations(List<String> tokens) {
		List<Integer> locations = new ArrayList<>();
		int depth = 0;
		for (int i = 0; i < tokens.size(); i++) {
			depth -= tokens.get(i).equals(")") ? 1 : 0;
			if (depth > 0) {
				locations.add(i);
			}
			depth += tokens.get(i).equals("(") ? 1 : 0;
		}
		return locations;
	}
}
