/*
 * Part of the stand-in for the app's web servers (see ContentServer): the catalog of subjects,
 * units and topics read from data/catalog.txt, and every plist, JSON and text answer built from
 * it, searched for real.
 */
package contentserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

public class Catalog {

	public static final String BASE = "https://content.example";

	/** The subject names that the search results give, in the app's subject order. */
	static final String[] SEARCH_SUBJECTS = {"science", "health", "readingandwriting", "socialstudies", "math", "artsandtech"};

	public static class Topic {
		public int id;
		public String subject, unit, title, description;
		public boolean featured, free;

		public String path() {
			return "/" + slug(subject) + "/" + slug(unit) + "/" + slug(title);
		}

		public String dataUrl() {
			return BASE + path() + "/ipad.plist";
		}

		public String image(String kind) {
			return BASE + "/images/" + kind + "/" + slug(title) + ".png";
		}

		public String movieUrl() {
			return BASE + "/movies/" + slug(title) + ".mp4";
		}
	}

	public final List<Topic> topics = new ArrayList<Topic>();
	/** Subject name to its units, each unit to its topics, in catalog order. */
	public final Map<String, Map<String, List<Topic>>> subjects = new LinkedHashMap<String, Map<String, List<Topic>>>();

	public Catalog(Path file) throws IOException {
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			Topic t = new Topic();
			t.id = topics.size() + 1;
			t.subject = f[0];
			t.unit = f[1];
			t.title = f[2];
			t.description = f[3];
			t.featured = f[4].contains("F");
			t.free = f[4].contains("R");
			topics.add(t);
			subjects.computeIfAbsent(t.subject, k -> new LinkedHashMap<String, List<Topic>>())
					.computeIfAbsent(t.unit, k -> new ArrayList<Topic>()).add(t);
		}
	}

	static String slug(String name) {
		return name.toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "_");
	}

	public Topic featured() {
		for (Topic t : topics) {
			if (t.featured) {
				return t;
			}
		}
		return topics.get(0);
	}

	public List<Topic> free() {
		List<Topic> out = new ArrayList<Topic>();
		for (Topic t : topics) {
			if (t.free) {
				out.add(t);
			}
		}
		return out;
	}

	/** The three topics that follow this one in the catalog, wrapping at the end. */
	public List<Topic> related(Topic t) {
		List<Topic> out = new ArrayList<Topic>();
		for (int i = 1; i <= 3; i++) {
			out.add(topics.get((t.id - 1 + i) % topics.size()));
		}
		return out;
	}

	public Topic topicAt(String path) {
		for (Topic t : topics) {
			if (path.equals(t.path() + "/ipad.plist")) {
				return t;
			}
		}
		return null;
	}

	static String unitsUrl(String subject) {
		return BASE + "/" + slug(subject) + "/units.plist";
	}

	static String topicsUrl(String subject, String unit) {
		return BASE + "/" + slug(subject) + "/" + slug(unit) + "/topics.plist";
	}

	/** The value of Token_Video_URL for a movie URL: the inverse of the app's decoding. */
	public static String token(String url) {
		StringBuilder hex = new StringBuilder();
		for (int j = 0; j < url.length(); j++) {
			hex.append(String.format("%02X", Math.floorMod(255 + j - url.charAt(j), 256)));
		}
		return Base64.getEncoder().encodeToString(hex.toString().getBytes(StandardCharsets.US_ASCII));
	}

	// ---- plists ----

	static class Plist {
		final StringBuilder xml = new StringBuilder();

		Plist key(String key) {
			xml.append("<key>").append(key).append("</key>");
			return this;
		}

		Plist string(String key, String value) {
			key(key);
			xml.append("<string><![CDATA[").append(value).append("]]></string>");
			return this;
		}

		Plist integer(String key, int value) {
			key(key);
			xml.append("<integer>").append(value).append("</integer>");
			return this;
		}

		Plist open(String tag) {
			xml.append('<').append(tag).append('>');
			return this;
		}

		Plist close(String tag) {
			xml.append("</").append(tag).append('>');
			return this;
		}

		String document() {
			return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" "
					+ "\"http://www.apple.com/DTDs/PropertyList-1.0.dtd\"><plist version=\"1.0\"><dict>" + xml + "</dict></plist>";
		}
	}

	public String index() {
		Plist p = new Plist();
		p.key("Subjects").open("array");
		for (String subject : subjects.keySet()) {
			p.xml.append("<string>").append(unitsUrl(subject)).append("</string>");
		}
		p.close("array").key("Free_Movies_Data").open("array");
		for (Topic t : free()) {
			p.open("dict").string("name", t.title).string("data", t.dataUrl()).string("icon", t.image("icon"))
					.string("Movie_Menu_Image_URL", t.image("preview")).close("dict");
		}
		p.close("array");
		p.string("Amazon_About_Us_Text", "EvveNix makes short movies for curious children.\\n"
				+ "Read our <a href=\"privacy\">privacy policy</a>.");
		p.string("About_Us_URL", BASE + "/movies/about_us.mp4");
		p.string("Terms_Of_Service", "Use of the app follows the terms of service.");
		p.string("Full_Access_Subsciption_Description_Amazon", "Full access opens every movie, quiz and joke.\\nOnly $6.99");
		p.string("Explorer_Subsciption_Description_Amazon", "Explorer opens today's movies.\\nOnly $2.99");
		p.string("Copyright", "EvveNix");
		p.string("Featured_Topic_Url", featured().dataUrl());
		p.string("Twitter_URL", BASE + "/social/twitter.html");
		p.string("Facebook_URL", BASE + "/social/facebook.html");
		p.string("Terms_URL", BASE + "/terms.html");
		p.string("Upgrade_Confirmation_Text_Amazon", "Thank you for upgrading.");
		p.string("Privacy_Policy", "We collect no personal information from children.\\nWe never sell data.");
		p.string("Full_Access_Annual_Savings_Message", "Save %s a year with the yearly plan");
		return p.document();
	}

	public String units(String subject) {
		Plist p = new Plist();
		p.key("units").open("array");
		for (String unit : subjects.get(subject).keySet()) {
			p.open("dict").string("name", unit).string("icon_high_res", BASE + "/images/unit/" + slug(unit) + ".png")
					.string("topics", topicsUrl(subject, unit)).close("dict");
		}
		return p.close("array").document();
	}

	public String topics(String subject, String unit) {
		Plist p = new Plist();
		p.key("topicsData").open("array");
		for (Topic t : subjects.get(subject).get(unit)) {
			p.open("dict").string("name", t.title).string("icon_high_res", t.image("tile")).string("data", t.dataUrl()).close("dict");
		}
		p.close("array").string("Android_Vertical_Graphic_URL", BASE + "/images/unit_vertical/" + slug(unit) + ".png");
		return p.document();
	}

	public String topic(Topic t) {
		Plist p = new Plist();
		p.integer("ID", t.id).string("Is_Free", t.free ? "Y" : "N").string("Movie_Title", t.title)
				.string("Movie_Description", t.description).string("Default_Subject", t.subject)
				.string("Default_Subject_Path", unitsUrl(t.subject)).string("Default_Unit", t.unit)
				.string("Default_Unit_Path", topicsUrl(t.subject, t.unit))
				.string("Default_Unit_Icon", BASE + "/images/unit/" + slug(t.unit) + ".png")
				.string("Movie_Menu_Image_URL", t.image("preview")).string("Movie_Icon_URL", t.image("icon"))
				.string("Plain_Icon", t.image("plain")).string("Token_Video_URL", token(t.movieUrl()))
				.string("Comic", t.image("comic"))
				.string("Joke_Text_1", "What did " + t.title + " say first? Hello!")
				.string("Joke_Text_2", "What did " + t.title + " say last? Goodbye!")
				.string("Joke_Sound_1", BASE + "/sounds/" + slug(t.title) + "_joke1.mp3")
				.string("Joke_Sound_2", BASE + "/sounds/" + slug(t.title) + "_joke2.mp3");
		p.key("Related_Topics_Data").open("array");
		for (Topic r : related(t)) {
			p.open("dict").string("name", r.title).string("icon", r.image("icon")).string("data", r.dataUrl()).close("dict");
		}
		p.close("array");
		quiz(p, "Easy_Quiz", "Easy", t, 0);
		quiz(p, "Hard_Quiz", "Hard", t, 2);
		return p.document();
	}

	/** Five questions of four answers; the right answer moves one place each question. */
	private static void quiz(Plist p, String key, String level, Topic t, int shift) {
		p.key(key).open("array");
		for (int q = 0; q < 5; q++) {
			p.open("dict").string("Question_Text", level + " question " + (q + 1) + " about " + t.title + "?")
					.integer("Answer_Index", (q + shift) % 4).key("Answers").open("array");
			for (int a = 0; a < 4; a++) {
				p.open("dict").string("Answer_Text", level + " answer " + (q + 1) + (char) ('A' + a)).close("dict");
			}
			p.close("array").close("dict");
		}
		p.close("array");
	}

	// ---- search ----

	public String searchTerms() {
		TreeSet<String> titles = new TreeSet<String>();
		for (Topic t : topics) {
			titles.add(t.title);
		}
		return String.join("^", titles);
	}

	public String search(String keyword) {
		StringBuilder json = new StringBuilder("{\"results\":[");
		String k = keyword.toLowerCase(Locale.US);
		List<String> subjectNames = new ArrayList<String>(subjects.keySet());
		boolean first = true;
		for (Topic t : topics) {
			if (k.isEmpty() || !t.title.toLowerCase(Locale.US).contains(k)) {
				continue;
			}
			json.append(first ? "" : ",").append("{\"name\":\"").append(t.title).append("\",\"icon_path\":\"")
					.append(t.image("icon")).append("\",\"url\":\"").append(t.dataUrl()).append("\",\"subject\":\"")
					.append(SEARCH_SUBJECTS[subjectNames.indexOf(t.subject)]).append("\"}");
			first = false;
		}
		return json.append("]}").toString();
	}
}
