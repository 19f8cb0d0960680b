// Stand-in for the game's server: users, games, rounds, chat and coins in memory (the paths under /service).
package stubserver;

import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Store {
	private static final int[] INSURE = {15, 25, 35, 50};
	private static final int INSPIRATION = 10, GAME_LIMIT = 10;
	private static final Object[][] SHOP = {{"freeCoinsIdentifier", 20, 0, "Gratis"},
		{"premium", 0, 0, "2,99 \u20ac"}, {"coins_doubler", 0, 0, "1,99 \u20ac"},
		{"coins_tier1", 100, 0, "0,89 \u20ac"}, {"coins_tier2", 300, 30, "1,79 \u20ac"},
		{"coins_tier3", 700, 120, "3,59 \u20ac"}, {"coins_tier4", 1500, 350, "6,99 \u20ac"},
		{"coins_tier5", 4000, 1200, "17,99 \u20ac"}, {"coins_tier6", 10000, 4000, "34,99 \u20ac"}};
	private static final Map<String, Object> RULES = m("boardDuration", 120,
		"letterScores", Boards.LETTER_SCORES, "maxRoundHours", 72, "premiumPrice", "2,99 \u20ac",
		"inspirationHintTime", 10, "facebookPermissionReaskTime", 24);

	/** A failure the client gets as {"error":{"code":..,"message":..}}. */
	static final class Fail extends RuntimeException {
		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** The form parameters of a request in their order, repeated keys kept. */
	static final class Params {
		final List<String[]> pairs;

		Params(List<String[]> pairs) {
			this.pairs = pairs;
		}

		String get(String key) {
			List<String> values = all(key);
			return values.isEmpty() ? null : values.get(0);
		}

		List<String> all(String key) {
			List<String> values = new ArrayList<>();
			for (String[] pair : pairs) {
				if (pair[0].equals(key)) {
					values.add(pair[1]);
				}
			}
			return values;
		}

		long num(String key) {
			String value = get(key);
			return value == null || value.isEmpty() ? 0 : Long.parseLong(value);
		}
	}

	static final class User {
		int id, coins = 50, stars = 2, level = 1, multiplier = 1, savedRounds;
		String name, email, password, fbUid, pushToken;
		boolean premium, fbHideImage, fbPublishActions, freeCoinsTaken;
	}

	/** A game of two players; the arrays hold one entry per player, res one list per round. */
	static final class Game {
		long id;
		int version = 1, updateTime = now();
		boolean ranking, canceled;
		User[] players;
		Boards.Board[] boards = {Boards.create(), Boards.create(), Boards.create()};
		@SuppressWarnings("unchecked")
		List<String>[][] res = new List[2][3];
		boolean[] giveUp = new boolean[2], insured = new boolean[2], closed = new boolean[2], hidden = new boolean[2];
		int[][] before = new int[2][];
	}

	static final class Message {
		long id;
		User from, to;
		int time = now();
		String text;
		boolean read, delivered;
	}

	private final List<User> users = new ArrayList<>();
	private final Map<String, User> sessions = new HashMap<>();
	private final Map<String, String> fbTokens = new HashMap<>();
	private final List<Game> games = new ArrayList<>();
	private final List<User> waiting = new ArrayList<>();
	private final List<Message> messages = new ArrayList<>();
	/** The profile picture URL of Facebook users. */
	String picture;

	static Map<String, Object> m(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	private static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	/** Answers a path of RequestFactory; null for an unknown path. */
	Object handle(String path, Params q) {
		switch (path) {
		case "/auth/register":
			if (user(q.get("email")) != null) {
				throw new Fail(112, "Zu dieser E-Mail-Adresse gibt es schon ein Konto.");
			}
			User created = newUser(q.get("email").replaceAll("@.*", ""));
			created.email = q.get("email");
			created.password = UUID.randomUUID().toString().substring(0, 8);
			Map<String, Object> result = login(created);
			result.put("password", created.password);
			return result;
		case "/auth/login":
			User known = user(q.get("email"));
			if (known == null || !known.password.equals(q.get("password"))) {
				throw new Fail(101, "E-Mail-Adresse oder Passwort ist falsch.");
			}
			return login(known);
		case "/auth/fblogin":
			String fbUid = fbUid(q.get("accessToken"));
			User fbUser = users.stream().filter(x -> fbUid.equals(x.fbUid)).findFirst().orElse(null);
			if (fbUser == null) {
				fbUser = newUser("Facebook-Nutzer " + fbUid.substring(3));
				fbUser.fbUid = fbUid;
			}
			return login(fbUser);
		case "/auth/resetpassword":
			if (user(q.get("email")) == null) {
				throw new Fail(110, "Diese E-Mail-Adresse ist uns nicht bekannt.");
			}
			return m();
		default:
		}
		User u = sessions.get(q.get("sid"));
		if (u == null) {
			throw new Fail(403, "Deine Sitzung ist abgelaufen. Bitte melde dich neu an.");
		}
		switch (path) {
		case "/auth/logout":
			sessions.remove(q.get("sid"));
			return m();
		case "/account/fbconnect":
			u.fbUid = fbUid(q.get("accessToken"));
			return m("user", own(u));
		case "/account/savesettings":
			u.name = q.get("name") != null ? q.get("name") : u.name;
			u.password = q.get("password") != null ? q.get("password") : u.password;
			u.fbHideImage = q.get("fbHideImage") != null ? Boolean.parseBoolean(q.get("fbHideImage")) : u.fbHideImage;
			u.fbPublishActions = q.get("fbPublishActions") != null
				? Boolean.parseBoolean(q.get("fbPublishActions")) : u.fbPublishActions;
			return m("user", own(u));
		case "/account/purchase":
			purchase(u, JsonParser.parseString(q.get("data[0]")).getAsJsonObject().get("productId").getAsString());
			return m("user", own(u));
		case "/account/shopitems":
			List<Object> items = new ArrayList<>();
			for (Object[] item : SHOP) {
				if (item != SHOP[0] || !u.freeCoinsTaken) {
					items.add(m("itemId", item[0], "amount", item[1], "sparedAmount", item[2], "price", item[3]));
				}
			}
			return m("items", items);
		case "/account/freecoins":
			if (u.freeCoinsTaken) {
				throw new Fail(300, "Die Gratis-M\u00fcnzen hast du schon bekommen.");
			}
			u.freeCoinsTaken = true;
			u.coins += (Integer) SHOP[0][1];
			return m("user", own(u));
		case "/friend/list":
			List<Object> friends = new ArrayList<>();
			users.stream().filter(x -> x != u && x.fbUid != null).forEach(x -> friends.add(user(x)));
			return m("friends", friends);
		case "/friend/ranklist":
			List<Object> ranks = new ArrayList<>();
			users.stream().filter(x -> x.fbUid != null)
				.sorted((a, b) -> a.level != b.level ? b.level - a.level : b.stars - a.stars).forEach(x -> {
					Map<String, Object> rank = user(x);
					rank.put("top", "Platz " + (ranks.size() + 1));
					ranks.add(rank);
				});
			return m("friends", ranks);
		case "/game/getrandomboard":
			if (!u.premium) {
				throw new Fail(300, "Einzelspiele gibt es mit Premium.");
			}
			return m("board", Boards.create());
		case "/game/list":
			u.pushToken = q.get("pushToken") != null ? q.get("pushToken") : u.pushToken;
			return list(u, q);
		case "/game/createemailgame":
			return create(u, user(q.get("email")), false,
				201, "Wir haben " + q.get("email") + " zum Spiel eingeladen. Sobald die Einladung angenommen ist, "
					+ "kann es losgehen.");
		case "/game/createfbuidgame":
			return create(u, users.stream().filter(x -> q.get("fbUid").equals(x.fbUid)).findFirst().orElse(null),
				false, 300, "Dieser Facebook-Freund spielt noch nicht mit.");
		case "/game/createrematchgame":
			return create(u, user((int) q.num("userId")), false, 300, "Diesen Spieler gibt es nicht.");
		case "/game/createrandomgame":
			checkLimit(u);
			User partner = waiting.stream().filter(x -> x != u).findFirst().orElse(null);
			if (partner != null) {
				waiting.remove(partner);
				return create(u, partner, true, 0, null);
			}
			if (!waiting.contains(u)) {
				waiting.add(u);
			}
			return m();
		case "/game/getlastpartners":
			Set<User> partners = new LinkedHashSet<>();
			for (int i = games.size() - 1; i >= 0; i--) {
				Game g = games.get(i);
				if (side(g, u) >= 0) {
					partners.add(g.players[1 - side(g, u)]);
				}
			}
			List<Object> last = new ArrayList<>();
			partners.forEach(x -> last.add(user(x)));
			return m("users", last);
		case "/game/deleteclosedgames":
			for (Game g : games) {
				if (side(g, u) >= 0 && closed(g, side(g, u))) {
					g.hidden[side(g, u)] = true;
				}
			}
			return m();
		case "/chat/addmessage":
			Message message = new Message();
			message.id = messages.size() + 1;
			message.from = u;
			message.to = partner(q);
			message.text = q.get("text");
			messages.add(message);
			return m();
		case "/chat/getmessages":
			return m("messages", chat(u, partner(q), 0, true));
		case "/chat/poll":
			return m("messages", chat(u, partner(q), q.num("highestSeenId"), false));
		default:
			return q.get("gameId") == null ? null : game(u, path, q);
		}
	}

	/** The answers of the paths that name a game of the player. */
	private Object game(User u, String path, Params q) {
		Game g = games.stream().filter(x -> x.id == q.num("gameId") && side(x, u) >= 0).findFirst()
			.orElseThrow(() -> new Fail(300, "Dieses Spiel gibt es nicht."));
		int s = side(g, u);
		switch (path) {
		case "/game/startround":
			playableRound(g, s, (int) q.num("roundIndex"));
			return m();
		case "/game/saveround":
			int round = (int) q.num("roundIndex");
			playableRound(g, s, round);
			Boards.Board board = g.boards[round];
			List<String> found = new ArrayList<>();
			Set<String> words = new HashSet<>();
			for (String p : q.all("solutionPaths[]")) {
				if (board.wordlist.containsKey(p) && words.add(board.words.get(p))) {
					found.add(p);
				}
			}
			g.res[s][round] = found;
			u.coins += (g.ranking ? found.size() * u.multiplier : 0) - q.all("inspirationPaths[]").size() * INSPIRATION;
			touch(g);
			Map<String, Object> saved = m("user", own(u), "game", json(g, s));
			if (!u.premium && ++u.savedRounds % 3 == 0) {
				saved.put("interstitial", m("type", 2, "seconds", 5));
			}
			return saved;
		case "/game/closegame":
			if (!finished(g)) {
				throw new Fail(300, "Das Spiel ist noch nicht beendet.");
			}
			close(g, s);
			return m("user", own(u));
		case "/game/abortgame":
			if (finished(g) || g.canceled) {
				throw new Fail(300, "Das Spiel ist schon beendet.");
			}
			if (cancelable(g, s)) {
				g.canceled = true;
				g.closed[0] = g.closed[1] = true;
			} else {
				g.giveUp[s] = true;
				close(g, s);
			}
			touch(g);
			return m("user", own(u), "game", json(g, s));
		case "/game/insuregame":
			if (g.insured[s] || !g.ranking || g.canceled || g.closed[s] && !lost(g, s)) {
				throw new Fail(300, "Dieses Spiel kann nicht versichert werden.");
			}
			int index = playable(g, s);
			int cost = g.closed[s] ? INSURE[3] : INSURE[index == 0 || index == 1 ? index : 2];
			if (u.coins < cost) {
				throw new Fail(300, "Du hast nicht genug M\u00fcnzen.");
			}
			u.coins -= cost;
			g.insured[s] = true;
			if (g.closed[s]) {
				u.stars = g.before[s][0];
				u.level = g.before[s][1];
			}
			touch(g);
			return m("user", own(u));
		default:
			return null;
		}
	}

	private User newUser(String name) {
		User u = new User();
		u.id = users.size() + 1;
		u.name = name;
		users.add(u);
		return u;
	}

	/** The push token of the user's last game list request (the server's address for pushes). */
	String pushToken(String email) {
		return user(email).pushToken;
	}

	private User user(String email) {
		return users.stream().filter(x -> email != null && email.equalsIgnoreCase(x.email)).findFirst().orElse(null);
	}

	private User user(int id) {
		return id > 0 && id <= users.size() ? users.get(id - 1) : null;
	}

	private User partner(Params q) {
		User partner = user((int) q.num("partnerId"));
		if (partner == null) {
			throw new Fail(300, "Diesen Spieler gibt es nicht.");
		}
		return partner;
	}

	/** The Facebook uid of an access token: a new Facebook user for each token not seen before. */
	private String fbUid(String token) {
		return fbTokens.computeIfAbsent(String.valueOf(token), t -> "fb-" + (100001 + fbTokens.size()));
	}

	private Map<String, Object> login(User u) {
		String sid = UUID.randomUUID().toString();
		sessions.put(sid, u);
		return m("sid", sid, "user", own(u));
	}

	private Map<String, Object> user(User u) {
		return m("id", u.id, "name", u.name, "fbUid", u.fbUid, "level", u.level, "connected", u.fbUid != null,
			"image", u.fbUid == null ? null : picture);
	}

	private Map<String, Object> own(User u) {
		Map<String, Object> j = user(u);
		j.putAll(m("coins", u.coins, "stars", u.stars, "hasPremium", u.premium, "email", u.email,
			"fbHideImage", u.fbHideImage, "fbPublishActions", u.fbPublishActions,
			"feature", m("singleplayer", u.premium, "showallwords", u.premium, "noads", u.premium,
				"coinsmultiplier", u.multiplier),
			"cost", m("inspiration", INSPIRATION, "insure0", INSURE[0], "insure1", INSURE[1], "insure2", INSURE[2],
				"insure3", INSURE[3])));
		return j;
	}

	private void purchase(User u, String productId) {
		if (productId.equals("premium")) {
			u.premium = true;
		} else if (productId.equals("coins_doubler")) {
			u.multiplier = 2;
		} else {
			Object[] item = Arrays.stream(SHOP).filter(x -> productId.equals(x[0]) && productId.startsWith("coins_tier"))
				.findFirst().orElseThrow(() -> new Fail(300, "Dieses Produkt gibt es nicht."));
			u.coins += (Integer) item[1];
		}
	}

	private void checkLimit(User u) {
		if (!u.premium && games.stream().filter(g -> side(g, u) >= 0 && !finished(g) && !g.canceled).count() >= GAME_LIMIT) {
			throw new Fail(211, "Du hast schon " + GAME_LIMIT + " offene Spiele. Mit Premium spielst du so viele "
				+ "Spiele gleichzeitig, wie du willst.");
		}
	}

	private Map<String, Object> create(User u, User partner, boolean ranking, int code, String message) {
		if (partner == null || partner == u) {
			throw new Fail(code, message);
		}
		checkLimit(u);
		Game g = new Game();
		g.id = games.size() + 1;
		g.players = new User[] {partner, u};
		g.ranking = ranking;
		games.add(g);
		return m("game", json(g, 1));
	}

	private Map<String, Object> list(User u, Params q) {
		Map<Long, String> known = new HashMap<>();
		for (String[] pair : q.pairs) {
			if (pair[0].startsWith("knownVersions[")) {
				known.put(Long.valueOf(pair[0].replaceAll("\\D", "")), pair[1]);
			}
		}
		List<Object> open = new ArrayList<>(), closed = new ArrayList<>();
		for (int i = games.size() - 1; i >= 0; i--) {
			Game g = games.get(i);
			int s = side(g, u);
			if (s >= 0 && !g.hidden[s]) {
				(closed(g, s) ? closed : open).add(String.valueOf(g.version).equals(known.get(g.id))
					? m("id", g.id, "unreadMessagesCount", unread(g, s)) : json(g, s));
			}
		}
		return m("user", own(u), "openGames", open, "closedGames", closed, "rules", RULES,
			"hasWaitingRandomRequest", waiting.contains(u));
	}

	/** The game as the player on side s sees it. */
	private Map<String, Object> json(Game g, int s) {
		int o = 1 - s;
		List<Object> rounds = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			rounds.add(m("board", g.boards[i], "myResult", g.res[s][i] == null ? null : m("words", g.res[s][i]),
				"partnerResult", g.res[o][i] == null ? null : m("words", g.res[o][i])));
		}
		return m("id", g.id, "updateTime", g.updateTime, "isRankingGame", g.ranking,
			"partner", m("user", user(g.players[o]), "level", g.players[o].level, "score", score(g, o)),
			"rounds", rounds, "unreadMessagesCount", unread(g, s), "version", String.valueOf(g.version),
			"giveUpPartner", g.giveUp[o], "giveUpMe", g.giveUp[s], "isInsured", g.insured[s], "score", score(g, s),
			"isCanceled", g.canceled, "isCancelable", cancelable(g, s));
	}

	private static int side(Game g, User u) {
		return g.players[0] == u ? 0 : g.players[1] == u ? 1 : -1;
	}

	private static int score(Game g, int s) {
		int total = 0;
		for (int i = 0; i < 3; i++) {
			for (String p : g.res[s][i] == null ? List.<String>of() : g.res[s][i]) {
				total += Boards.score(g.boards[i], p);
			}
		}
		return total;
	}

	private static boolean finished(Game g) {
		return g.giveUp[0] || g.giveUp[1] || g.res[0][2] != null && g.res[1][2] != null;
	}

	private static boolean closed(Game g, int s) {
		return g.closed[s] || g.canceled;
	}

	private static boolean cancelable(Game g, int s) {
		return !finished(g) && !g.canceled && Arrays.stream(g.res[1 - s]).allMatch(r -> r == null);
	}

	private static boolean won(Game g, int s) {
		return g.giveUp[1 - s] || !g.giveUp[s] && score(g, s) > score(g, 1 - s);
	}

	private static boolean lost(Game g, int s) {
		return !won(g, s) && (g.giveUp[s] || score(g, s) != score(g, 1 - s));
	}

	/** The round the player can play next, as Game.getPlayableRoundIndex finds it; -1 for none. */
	private static int playable(Game g, int s) {
		for (int i = 0; !finished(g) && !g.canceled && i < 3; i++) {
			if (g.res[s][i] == null) {
				return i;
			} else if (g.res[1 - s][i] == null) {
				return -1;
			}
		}
		return -1;
	}

	private static void playableRound(Game g, int s, int round) {
		if (playable(g, s) != round || round < 0) {
			throw new Fail(300, "Diese Runde kann gerade nicht gespielt werden.");
		}
	}

	private static void touch(Game g) {
		g.version++;
		g.updateTime = now();
	}

	/**
	 * Closes a finished game for one player and moves his stars in a ranking game: a win adds a star
	 * (at 4 stars a level up, back to 2 stars); an uninsured loss takes one (at 1 star a level down
	 * to 3 stars, but never below level 1).
	 */
	private static void close(Game g, int s) {
		if (g.closed[s]) {
			return;
		}
		User u = g.players[s];
		g.closed[s] = true;
		g.before[s] = new int[] {u.stars, u.level};
		touch(g);
		if (!g.ranking) {
			return;
		}
		if (won(g, s)) {
			u.level += u.stars == 4 ? 1 : 0;
			u.stars = u.stars == 4 ? 2 : u.stars + 1;
		} else if (lost(g, s) && !g.insured[s]) {
			if (u.stars > 1) {
				u.stars--;
			} else if (u.level > 1) {
				u.level--;
				u.stars = 3;
			}
		}
	}

	private int unread(Game g, int s) {
		return (int) messages.stream().filter(x -> x.to == g.players[s] && x.from == g.players[1 - s] && !x.read)
			.count();
	}

	/**
	 * The pair's messages after the given id: all of them, or (a poll) the partner's and those of
	 * the player that no answer returned yet. The partner's become read.
	 */
	private List<Object> chat(User u, User partner, long after, boolean all) {
		List<Object> result = new ArrayList<>();
		for (Message x : messages) {
			if (x.id > after && (x.from == partner && x.to == u || x.from == u && x.to == partner && (all || !x.delivered))) {
				x.read |= x.to == u;
				x.delivered |= x.from == u;
				result.add(m("id", x.id, "text", x.text, "time", x.time, "fromMe", x.from == u, "read", x.read));
			}
		}
		return result;
	}
}
