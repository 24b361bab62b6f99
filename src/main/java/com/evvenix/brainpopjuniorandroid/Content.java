/*
 * Holds the app's catalog and browsing state, filled from property-list dictionaries and a JSON
 * search response. setIndexData loads the subject list, free movies and general texts once.
 * setUnitListData, setTopicListData and setSearchResults each replace the single items list as the
 * user moves between lists, while the setCurrent methods record the chosen subject, unit and
 * topic. The inner Topic parses one topic dictionary, including its two quizzes, related movies
 * and movie URL. save and load copy the browsing state between two Content instances, and canWatch
 * combines profile and upgrade flags with the featured and free lists to decide playback.
 */
package com.evvenix.brainpopjuniorandroid;

import com.dd.plist.Base64;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Content {
	public BasicContent basicContent = new BasicContent();
	public ArrayList<Subject> subjects = new ArrayList<Subject>();
	public ArrayList<Item> items = new ArrayList<Item>();
	public String vertGraphicUrl;
	/**
	 * One Topic object is reused whenever the featured topic becomes current, so save and load
	 * recognise it by reference identity rather than by content.
	 */
	public Topic featuredTopic = new Topic();
	/**
	 * Stays null until setFreeMoviesData runs; canWatch checks for null before searching it.
	 */
	public ArrayList<Topic> freeMovies;
	public Item currentUnit;
	public Topic currentTopic;
	/**
	 * Index into subjects; purge sets it to -1, the same value setCurrentTopic treats as no
	 * subject.
	 */
	public int currentSubject;
	public List<String> searchTerms = new ArrayList<String>();

	Content() {
	}

	/**
	 * Copies this instance's browsing state into in after purging in. Only items, currentUnit,
	 * currentSubject, vertGraphicUrl and currentTopic are transferred; subjects, freeMovies,
	 * featuredTopic, basicContent and searchTerms in the target stay as they were. Items and the
	 * unit are copied through the Item copy constructor.
	 */
	public void save(Content in) {
		in.purge();
		for (int j = 0; j < this.items.size(); j++) {
			Item i = this.items.get(j);
			in.items.add(new Item(i));
		}
		in.currentUnit = this.currentUnit == null ? null : new Item(
				this.currentUnit);
		in.currentSubject = this.currentSubject;
		in.vertGraphicUrl = this.vertGraphicUrl;
		// When the current topic is this instance's featured topic, the target receives a
		// reference to that same shared object instead of a copy.
		if (this.currentTopic == this.featuredTopic) {
			in.currentTopic = this.featuredTopic;
		} else if (this.currentTopic == null) {
			in.currentTopic = null;
		} else {
			// deep clone
			in.currentTopic = new Topic();
			in.currentTopic.load(this.currentTopic);
		}
	}

	/**
	 * Mirror of save, pulling state from cont into this instance after purging it. The featured
	 * check compares cont's topic with this instance's own featuredTopic, so any other topic
	 * object, including cont's own featured topic, is deep-copied through Topic.load.
	 */
	public void load(Content cont) {
		purge();
		for (int j = 0; j < cont.items.size(); j++) {
			Item i = cont.items.get(j);
			this.items.add(new Item(i));
		}
		this.currentUnit = cont.currentUnit == null ? null : new Item(
				cont.currentUnit);
		this.currentSubject = cont.currentSubject;
		this.vertGraphicUrl = cont.vertGraphicUrl;
		if (cont.currentTopic == this.featuredTopic)
			this.currentTopic = this.featuredTopic;
		else if (cont.currentTopic == null)
			this.currentTopic = null;
		else {
			// deep clone
			this.currentTopic = new Topic();
			this.currentTopic.load(cont.currentTopic);
		}
	}

	/**
	 * Resets only the browsing state; subjects, freeMovies, featuredTopic, basicContent and
	 * searchTerms are kept, since they come from the index data rather than from navigation.
	 */
	public void purge() {
		items.clear();
		currentTopic = null;
		currentUnit = null;
		currentSubject = -1;
		vertGraphicUrl = null;
	}

	/**
	 * Returns the first item whose name matches case-insensitively, or null when none does; items
	 * with a null name are skipped, and a null argument never matches.
	 */
	public Item getItemWithName(String name) {
		Item result = null;
		for (int j = 0; j < this.items.size(); j++) {
			Item i = this.items.get(j);
			if (i.name != null && i.name.equalsIgnoreCase(name)) {
				result = i;
				break;
			}
		}
		return result;
	}

	/**
	 * The index must be valid for subjects, because the log message reads the subject's name.
	 */
	public void setCurrentSubject(int i) {
		currentSubject = i;
		Logger.write("BwainPOPHistory", "setting subject to "
				+ subjects.get(i).name + ".");

	}

	public void setCurrentUnit(Item i) {
		// Stores a fresh Item built from just the name, icon URL and data URL, so later changes to
		// the argument do not reach currentUnit.
		currentUnit = new Item(i.name, i.iconUrl, i.dataUrl);
		Logger.write("BwainPOPHistory", "setting unit to " + i.name + ".");

	}

	public void setCurrentTopicToFeatured() {
		// The featured topic's data URL is refreshed from DeviceManager each time it becomes
		// current.
		currentTopic = featuredTopic;
		currentTopic.dataUrl = DeviceManager.getFeaturedPlist();
		currentTopic.isFeatured = true;
	}

	/**
	 * Returns true only when the featured topic was chosen. Otherwise it builds a new Topic from
	 * the item's data, icon and name, and copies the unit and subject defaults so that
	 * Topic.setData later skips the dictionary's own defaults.
	 */
	public boolean setCurrentTopic(ContextDataItem data) {
		boolean result = false;
		// check if topic should be featured
		if (data.isFeatured) {
			result = true;
			setCurrentTopicToFeatured();
		} else {
			// this is a normal topic
			currentTopic = new Topic();
			currentTopic.dataUrl = data.item.dataUrl;
			currentTopic.iconUrl = data.item.iconUrl;
			currentTopic.title = data.item.name;
			if (data.unit != null) {
				currentTopic.defaultUnitName = data.unit.name;
				currentTopic.defaultUnitUrl = data.unit.dataUrl;
				currentTopic.defaultUnitIcon = data.unit.iconUrl;
				// The unit and subject updates go to the singleton's content object, which may be
				// a different instance from this one.
				ContentManager.getInstance().content.setCurrentUnit(data.unit);
			}
			if (data.subject != -1) {
				currentTopic.defaultSubjectName = subjects
						.get(data.subject).name;
				currentTopic.defaultSubjectUrl = subjects
						.get(data.subject).unitsUrl;
				ContentManager.getInstance().content.setCurrentSubject(data.subject);
			}
		}

		return result;
	}

	/**
	 * Checks access in order: logged-in profile, full subscription, annual subscription, exact
	 * featured title, and then, with the explorer upgrade, the featured topic's related movies. If
	 * none of these grants access, the free movie titles are searched. For example, a user with no
	 * account or upgrade can play only the featured title and the free titles. All matches ignore
	 * case.
	 */
	public boolean canWatch(String name) {
		boolean result = false;

		// if logged in, play
		if (ProfileManager.getInstance().loggedIn) {
			result = true;
		}
		// if we have the full subscription, return true
		else if (UpgradeManager.getInstance().hasFull) {
			result = true;
		}
		// if we have the annual subscription, return true
		else if (UpgradeManager.getInstance().hasFullYear) {
			result = true;
		}
		// if it is the featured topic, return true
		else if (featuredTopic != null && name.equalsIgnoreCase(featuredTopic.title)) {
			result = true;
		}
		// if we have explorer, return true
		else if (UpgradeManager.getInstance().hasExplorer) {
			for (int j = 0; j < featuredTopic.relatedMovies.size(); j++) {
				Item i = featuredTopic.relatedMovies.get(j);
				if (i.name.equalsIgnoreCase(name)) {
					result = true;
					break;
				}
			}
		}
		// if it's free
		if (!result && freeMovies != null) {
			for (int j = 0; j < freeMovies.size(); j++) {
				Topic t = freeMovies.get(j);
				if (name.equalsIgnoreCase(t.title)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * A null dictionary is ignored. Otherwise the Subjects and Free_Movies_Data arrays and every
	 * key BasicContent reads must be present, or a cast or toString fails.
	 */
	public void setIndexData(NSDictionary dict) {
		if (dict == null)
			return;
		// get the units menu url
		setSubjectsData(dict);
		// get the free movies data
		setFreeMoviesData(dict);
		basicContent.setData(dict);
	}

	public void setSubjectsData(NSDictionary dict) {

		// The subject list is rebuilt on every call, one entry per array element, with the name
		// taken from Global for the same index as the URL.
		NSArray subjectUrls = (NSArray) dict.objectForKey("Subjects");
		if (this.subjects == null)
			this.subjects = new ArrayList<Subject>();
		else
			this.subjects.clear();
		for (int j = 0; j < subjectUrls.count(); j++) {
			Subject s = new Subject();
			int index = 0;
			// subjects 5 and 6 swap places in the Mexican edition
			if (Global.isLanguage(Global.LanguageMexican)) {
				if (j == 6)
					index = 5;
				else if (j == 5)
					index = 6;
				else
					index = j;
			} else
				index = j;

			s.unitsUrl = subjectUrls.objectAtIndex(index).toString();
			s.name = Global.getSubjectName(index);
			subjects.add(s);
		}
	}

	public void setFreeMoviesData(NSDictionary dict) {
		
		// Each free movie entry must have name, data, icon and Movie_Menu_Image_URL keys; the
		// titles read here are what canWatch compares against.
		NSArray movies = (NSArray) dict.objectForKey("Free_Movies_Data");
		if (this.freeMovies == null)
			this.freeMovies = new ArrayList<Topic>();
		else
			this.freeMovies.clear();
		for (int j = 0; j < movies.count(); j++) {
			Topic t = new Topic();
			NSDictionary dict2 = (NSDictionary) movies.objectAtIndex(j);
			t.title = dict2.objectForKey("name").toString();
			t.dataUrl = dict2.objectForKey("data").toString();
			t.iconUrl = dict2.objectForKey("icon").toString();
			t.moviePreviewIconUrl = dict2.objectForKey("Movie_Menu_Image_URL")
					.toString();
			freeMovies.add(t);
		}

	}

	/**
	 * Replaces items with the units list. Each unit's third Item value is its topics URL, whereas
	 * setTopicListData stores a data URL there, so items holds only one list level at a time.
	 */
	public void setUnitListData(NSDictionary dict) {
		this.items.clear();
		NSArray units = (NSArray) dict.objectForKey("units");

		for (int j = 0; j < units.count(); j++) {
			NSDictionary dict2 = (NSDictionary) units.objectAtIndex(j);
			Item i = new Item(dict2.objectForKey("name").toString(),
					dict2.objectForKey("icon_high_res").toString(), dict2
							.objectForKey("topics").toString());
			items.add(i);
		}
	}

	/**
	 * Replaces items with the topics of one unit, each built from the name, icon_high_res and data
	 * keys.
	 */
	public void setTopicListData(NSDictionary dict) {
		this.items.clear();

		NSArray topics = (NSArray) dict.objectForKey("topicsData");

		for (int j = 0; j < topics.count(); j++) {
			NSDictionary dict2 = (NSDictionary) topics.objectAtIndex(j);
			Item i = new Item(dict2.objectForKey("name").toString(),
					dict2.objectForKey("icon_high_res").toString(), dict2
							.objectForKey("data").toString());
			items.add(i);
		}
	}

	/**
	 * Parses the search JSON into items and returns true only when the whole parse succeeds. Icon
	 * and result URLs pass through Global.addHTTP.
	 */
	public boolean setSearchResults(String res) {
		boolean result = true;
		JSONObject json = null;

		try {
			json = new JSONObject(res);
			JSONArray array = json.getJSONArray("results");
			// Items are cleared only after the results array has been found, so unreadable JSON
			// leaves the previous list; a failure partway through the loop leaves a partial list
			// and returns false.
			items.clear();

			for (int j = 0; j < array.length(); j++) {
				JSONObject obj = array.getJSONObject(j);
				Item i = new Item(obj.getString("name"), Global.addHTTP(obj
						.getString("icon_path")), Global.addHTTP(obj
						.getString("url")));
				// map the subject name to its subject index
				String s = obj.getString("subject");
				// Subject names with no match leave subjectIndex at whatever value Item gives it
				// by default.
				if (s.equalsIgnoreCase("science"))
					i.subjectIndex = 0;
				if (s.equalsIgnoreCase("health"))
					i.subjectIndex = 1;
				if (s.equalsIgnoreCase("readingandwriting"))
					i.subjectIndex = 2;
				if (s.equalsIgnoreCase("socialstudies"))
					i.subjectIndex = 3;
				if (s.equalsIgnoreCase("math"))
					i.subjectIndex = 4;
				if (s.equalsIgnoreCase("artsandtech"))
					i.subjectIndex = 5;
				items.add(i);
			}
		} catch (Exception e) {
			json = null;
			e.printStackTrace();
		}
		// The catch block resets json to null, so any exception yields false.
		result = json != null;
		return result;
	}

	public void setSearchTerms(String q) {
		// The caret is escaped because split takes a regular expression. For example, "cat^dog"
		// gives ["cat", "dog"], trailing empty terms are dropped by String.split, and an empty
		// query gives one empty term.
		String[] terms = q.split("\\^");
		// The old list is cleared before it is replaced, so any other holder of that list sees it
		// empty.
		if (this.searchTerms != null) {
			this.searchTerms.clear();
			this.searchTerms = null;
		}

		this.searchTerms = new ArrayList<String>(terms.length);
		for (String s : terms) {
			this.searchTerms.add(s);
		}
	}

	public class Subject {
		public String unitsUrl = null;
		public String name = null;
	}

	public class Topic {
		public String movieUrl;
		public String title;
		public String description;
		public String movieDescription;
		public String longDescription;
		public String iconUrl;
		public String plainIconUrl;
		public String dataUrl;
		public String moviePreviewIconUrl = null;
		public String defaultUnitName;
		public String defaultUnitUrl;
		public String defaultUnitIcon;
		public String defaultSubjectName;
		public String defaultSubjectUrl;
		public String bellyUpUrl;
		public String joke1Text;
		public String joke2Text;
		public String joke1Mp3Url;
		public String joke2Mp3Url;
		public Integer topicID;
		public ArrayList<Item> relatedMovies;
		public boolean isFeatured = false;
		public boolean isFree = false;
		public Quiz quiz;
		public Quiz easyquiz = new Quiz();
		public Quiz hardquiz = new Quiz();

		Topic() {

		};

		/**
		 * Queues every non-empty question and answer image from the given quiz for preloading;
		 * question images pass the fixed arguments 228 and 108, answer images none.
		 */
		public void loadQuiz(Quiz quiz) {
			// load in images
			for (int j = 0; j < quiz.questions.size(); j++) {
				Question q = quiz.questions.get(j);
				if (!Global.isEmpty(q.iconUrl)) {
					ContentManager.getInstance().addToPreloading(q.iconUrl,
							228, 108);
				}
				for (int k = 0; k < q.answers.size(); k++) {
					Answer a = q.answers.get(k);
					if (!Global.isEmpty(a.iconUrl))
						ContentManager.getInstance().addToPreloading(a.iconUrl);
				}
			}
		}

		/**
		 * Rewrites movieUrl only when it is at least five characters long, ends in m3u8 (ignoring
		 * case) and contains "/i/"; otherwise it is left unchanged.
		 */
		public void correctMovie() {
			// turns an m3u8 playlist url into a direct file url
			if (this.movieUrl == null)
				return;
			if (this.movieUrl.length() < 5)
				return;
			// check if extension is m3u8
			if (!movieUrl.substring(movieUrl.length() - 4).equalsIgnoreCase(
					"m3u8"))
				return;
			// extract base
			int index = this.movieUrl.lastIndexOf("/i/");
			if (index != -1) {
				// Keeps the text between "/i/" and the last twelve characters. For example, with a
				// URL ending "/i/abc" followed by twelve more characters, only "abc" is appended
				// to the new base.
				this.movieUrl = "http://video.example/"
						+ this.movieUrl.substring(index + 3,
								this.movieUrl.length() - 1 - 11);// 11 = .mp4/
																	// said.m3u8.length
			}
		}

		/**
		 * Deep-copies source into this topic after purging it; a null source leaves the topic
		 * purged. The quiz field is not copied.
		 */
		public void load(Topic source) {
			this.purge();
			if (source == null)
				return;
			this.isFeatured = source.isFeatured;
			this.isFree = source.isFree;
			this.movieUrl = source.movieUrl;
			this.title = source.title;
			this.description = source.description;
			this.movieDescription = source.movieDescription;
			this.longDescription = source.longDescription;
			this.iconUrl = source.iconUrl;
			this.plainIconUrl = source.plainIconUrl;
			this.dataUrl = source.dataUrl;
			this.moviePreviewIconUrl = source.moviePreviewIconUrl;
			this.defaultUnitName = source.defaultUnitName;
			this.defaultUnitUrl = source.defaultUnitUrl;
			this.defaultUnitIcon = source.defaultUnitIcon;
			this.defaultSubjectName = source.defaultSubjectName;
			this.defaultSubjectUrl = source.defaultSubjectUrl;
			this.bellyUpUrl = source.bellyUpUrl;
			this.joke1Text = source.joke1Text;
			this.joke2Text = source.joke2Text;
			this.joke1Mp3Url = source.joke1Mp3Url;
			this.joke2Mp3Url = source.joke2Mp3Url;
			this.topicID = source.topicID;

			// Created even when the source has none, so relatedMovies is non-null after any load
			// with a non-null source.
			this.relatedMovies = new ArrayList<Item>();
			if (source.relatedMovies != null)
				for (int j = 0; j < source.relatedMovies.size(); j++) {
					this.relatedMovies.add(new Item(source.relatedMovies
							.get(j)));
				}
			// The existing easyquiz and hardquiz objects are kept; only their question lists are
			// replaced with copies.
			this.hardquiz.questions = new ArrayList<Question>();
			if (source.hardquiz != null && source.hardquiz.questions != null)
				for (int j = 0; j < source.hardquiz.questions.size(); j++) {
					this.hardquiz.questions.add(new Question(
							source.hardquiz.questions.get(j)));
				}
			this.easyquiz.questions = new ArrayList<Question>();
			if (source.easyquiz != null && source.easyquiz.questions != null)
				for (int j = 0; j < source.easyquiz.questions.size(); j++) {
					this.easyquiz.questions.add(new Question(
							source.easyquiz.questions.get(j)));
				}

		}

		/**
		 * Copies this topic into in. Unlike load, it reads relatedMovies and both question lists
		 * without null checks, so they must exist, as they do after setData or load.
		 */
		public void save(Topic in) {
			in.purge();
			in.isFree = this.isFree;
			in.isFeatured = this.isFeatured;
			in.movieUrl = this.movieUrl;
			in.title = this.title;
			in.description = this.description;
			in.movieDescription = this.movieDescription;
			in.longDescription = this.longDescription;
			in.iconUrl = this.iconUrl;
			in.plainIconUrl = this.plainIconUrl;
			in.dataUrl = this.dataUrl;
			in.moviePreviewIconUrl = this.moviePreviewIconUrl;
			in.defaultUnitName = this.defaultUnitName;
			in.defaultUnitUrl = this.defaultUnitUrl;
			in.defaultUnitIcon = this.defaultUnitIcon;
			in.defaultSubjectName = this.defaultSubjectName;
			in.defaultSubjectUrl = this.defaultSubjectUrl;
			in.bellyUpUrl = this.bellyUpUrl;
			in.joke1Text = this.joke1Text;
			in.joke2Text = this.joke2Text;
			in.joke1Mp3Url = this.joke1Mp3Url;
			in.joke2Mp3Url = this.joke2Mp3Url;
			in.topicID = this.topicID;

			in.relatedMovies = new ArrayList<Item>();
			for (int j = 0; j < this.relatedMovies.size(); j++) {
				in.relatedMovies.add(new Item(this.relatedMovies.get(j)));
			}
			in.hardquiz.questions = new ArrayList<Question>();
			for (int j = 0; j < this.hardquiz.questions.size(); j++) {
				in.hardquiz.questions.add(new Question(this.hardquiz.questions
						.get(j)));
			}
			in.easyquiz.questions = new ArrayList<Question>();
			for (int j = 0; j < this.easyquiz.questions.size(); j++) {
				in.easyquiz.questions.add(new Question(this.easyquiz.questions
						.get(j)));
			}
		}

		/**
		 * The related movies and quiz question lists are set to null; setData, load and save
		 * recreate them before they fill them again.
		 */
		public void purge() {
			// topicID, quiz and the easyquiz and hardquiz objects themselves keep their values;
			// only the string fields, flags and lists are reset.
			this.isFeatured = false;
			this.isFree = false;
			this.movieUrl = null;
			this.title = null;
			this.description = null;
			this.movieDescription = null;
			this.longDescription = null;
			this.iconUrl = null;
			this.plainIconUrl = null;
			this.dataUrl = null;
			this.moviePreviewIconUrl = null;
			this.defaultUnitName = null;
			this.defaultUnitUrl = null;
			this.defaultUnitIcon = null;
			this.defaultSubjectName = null;
			this.defaultSubjectUrl = null;
			this.bellyUpUrl = null;
			this.joke1Text = null;
			this.joke2Text = null;
			this.joke1Mp3Url = null;
			this.joke2Mp3Url = null;
			if (this.relatedMovies != null) {
				this.relatedMovies.clear();
				this.relatedMovies = null;
			}
			if (this.easyquiz != null && this.easyquiz.questions != null) {
				this.easyquiz.questions.clear();
				this.easyquiz.questions = null;
			}
			if (this.hardquiz != null && this.hardquiz.questions != null) {
				this.hardquiz.questions.clear();
				this.hardquiz.questions = null;
			}
		}

		/**
		 * Reads the input two hexadecimal digits at a time. Pair number j with value v becomes the
		 * character (255 - v + j) % 256, and with an odd length the last digit is ignored. A pair
		 * that is not hexadecimal throws NumberFormatException, which setData's IOException
		 * handler does not catch.
		 */
		private String decryptMovieUrl(String encrypted) {
			String decrypted = "";
			int index = 0;
			for (int j = 0; j < encrypted.length() / 2; j++) {
				String two = encrypted.substring(index, index + 2);
				index += 2;
				Integer intvalue = Integer.parseInt(two, 16);
				// For example, pair "FF" at position 0 gives character 0, and pair "FE" at
				// position 1 gives (255 - 254 + 1) % 256 = 2.
				decrypted += Character.toString((char) ((255 - intvalue + j) % 256));
			}
			return decrypted;
		}

		/**
		 * Fills the topic from one topic dictionary. ID and the two quizzes are read with the keys
		 * below. Movie_Title, Movie_Description, the image, comic and joke keys, Easy_Quiz and
		 * Hard_Quiz must all be present; a missing one fails on toString or count.
		 */
		public void setData(NSDictionary dict) {
			String id = null;
			NSObject idValue = dict.objectForKey("ID");
			if (idValue != null) {
				id = idValue.toString();
				topicID = Integer.parseInt(id);
			}
			// A missing Is_Free key makes the topic free; when present, only "Y" in either case
			// counts as free.
			NSObject isFreeValue = dict.objectForKey("Is_Free");
			if (isFreeValue != null)
				isFree = dict.objectForKey("Is_Free").toString()
						.equalsIgnoreCase("Y");
			else
				isFree = true;

			title = dict.objectForKey("Movie_Title").toString();
			description = dict.objectForKey("Movie_Description").toString();
			// only if menu data is incomplete
			if (defaultSubjectName == null || defaultSubjectUrl == null
					|| defaultUnitName == null || defaultUnitUrl == null) {
				// All five defaults are overwritten from the dictionary when any one of the four
				// name and URL fields is missing, so values set by setCurrentTopic survive only
				// when all four were supplied.
				defaultSubjectName = dict.objectForKey("Default_Subject")
						.toString();
				defaultSubjectUrl = dict.objectForKey("Default_Subject_Path")
						.toString();
				defaultUnitName = dict.objectForKey("Default_Unit").toString();
				defaultUnitUrl = dict.objectForKey("Default_Unit_Path")
						.toString();
				defaultUnitIcon = dict.objectForKey("Default_Unit_Icon") == null ? null
						: dict.objectForKey("Default_Unit_Icon").toString();
			}
			moviePreviewIconUrl = dict.objectForKey("Movie_Menu_Image_URL")
					.toString();
			iconUrl = dict.objectForKey("Movie_Icon_URL").toString();
			plainIconUrl = dict.objectForKey("Plain_Icon").toString();

			// Base64-decodes the token into a string using the platform default charset, then
			// decodes it again with decryptMovieUrl. If the Base64 step throws, movieUrl keeps its
			// previous value.
			try {
			movieUrl = new String(Base64.decode(dict.objectForKey(
					"Token_Video_URL").toString()));
			movieUrl = this.decryptMovieUrl(movieUrl);
			} catch (java.io.IOException e) {
				Logger.write("BwainPOP", "Token_Video_URL is not Base64: " + e);
			}
			bellyUpUrl = dict.objectForKey("Comic").toString();
			joke1Text = dict.objectForKey("Joke_Text_1").toString();
			joke2Text = dict.objectForKey("Joke_Text_2").toString();
			joke1Mp3Url = dict.objectForKey("Joke_Sound_1").toString();
			joke2Mp3Url = dict.objectForKey("Joke_Sound_2").toString();

			// get related movies data
			if (relatedMovies == null)
				relatedMovies = new ArrayList<Item>();
			else
				relatedMovies.clear();
			NSArray related = (NSArray) dict.objectForKey("Related_Topics_Data");

			int count = 0;
			// Related topics are optional; a missing array leaves relatedMovies empty but
			// non-null.
			if (related != null)
				count = related.count();
			for (int j = 0; j < count; j++) {
				NSDictionary dict2 = (NSDictionary) related.objectAtIndex(j);
				Item i = new Item(dict2.objectForKey("name").toString(),
						dict2.objectForKey("icon").toString(), dict2
								.objectForKey("data").toString());
				relatedMovies.add(i);
			}
			// get the quizzes
			if (easyquiz == null)
				easyquiz = new Quiz();
			// Question lists are reused when present and created when purge has set them to null,
			// so setData works on a fresh or a purged topic.
			if (easyquiz.questions == null)
				easyquiz.questions = new ArrayList<Question>();
			else
				easyquiz.questions.clear();

			if (hardquiz == null)
				hardquiz = new Quiz();
			if (hardquiz.questions == null)
				hardquiz.questions = new ArrayList<Question>();
			else
				hardquiz.questions.clear();

			// Pass 0 fills easyquiz from Easy_Quiz and pass 1 fills hardquiz from Hard_Quiz, using
			// the same question parsing.
			for (int j = 0; j < 2; j++) {
				NSArray quizData;
				Quiz q;
				if (j == 0) {
					quizData = (NSArray) dict.objectForKey("Easy_Quiz");
					q = easyquiz;
				} else {
					quizData = (NSArray) dict.objectForKey("Hard_Quiz");
					q = hardquiz;
				}

				for (int k = 0; k < quizData.count(); k++) {
					Question question = new Question();
					NSDictionary dict2 = (NSDictionary) quizData
							.objectAtIndex(k);
					question.text = dict2.objectForKey("Question_Text").toString();
					if (dict2.objectForKey("Question_Image_URL") != null)
						question.iconUrl = dict2.objectForKey("Question_Image_URL")
								.toString();
					else
						question.iconUrl = null;
					// Answer_Index is required and must be a number object, or the cast or
					// intValue call fails.
					NSNumber answerIndex = (NSNumber) dict2
							.objectForKey("Answer_Index");
					question.answerIndex = answerIndex.intValue();

					NSArray answers = (NSArray) dict2.objectForKey("Answers");

					for (int a = 0; a < answers.count(); a++) {
						NSDictionary dict3 = (NSDictionary) answers
								.objectAtIndex(a);
						String answertext = null;
						String imageurl = null;
						// Either answer key may be missing; the Answer then holds null for that
						// text or image.
						if (dict3.objectForKey("Answer_Text") != null)
							answertext = dict3.objectForKey("Answer_Text")
									.toString();
						if (dict3.objectForKey("Answer_Image_URL") != null)
							imageurl = dict3.objectForKey("Answer_Image_URL")
									.toString();

						Answer answer = new Answer(answertext, imageurl);
						question.answers.add(answer);
					}
					q.questions.add(question);
				}
			}
		}
	}

	public class Quiz {
		/**
		 * Package-private and created empty; Topic.purge may set it to null until load, save or
		 * setData replaces it.
		 */
		ArrayList<Question> questions = new ArrayList<Question>();

		Quiz() {
		}
	}

	public class Question {
		public String text = null;
		public ArrayList<Answer> answers;
		public String iconUrl = null;
		public int answerIndex;

		Question() {
			answers = new ArrayList<Answer>();
		}

		/**
		 * Copies the text, image and answer index, and copies each Answer, so editing the copy's
		 * answers never touches the source question.
		 */
		Question(Question question) {
			this.text = question.text;
			this.iconUrl = question.iconUrl;
			this.answerIndex = question.answerIndex;
			this.answers = new ArrayList<Answer>();
			for (int i = 0; i < question.answers.size(); i++) {
				Answer a = question.answers.get(i);
				this.answers.add(new Answer(a));
			}
		}
	}

	public class Answer {
		public String text = null;
		public String iconUrl = null;

		/**
		 * Field-by-field copy, used by the Question copy constructor.
		 */
		Answer(Answer answer) {
			this.text = answer.text;
			this.iconUrl = answer.iconUrl;
		}

		Answer(String text, String iconUrl) {
			this.text = text;
			this.iconUrl = iconUrl;
		}
	}

	public class BasicContent {
		public String aboutUsText;
		public String aboutUsUrl;
		public String termsOfService;
		public String termsOfServiceUrl;
		public String fullAccessSubscriptionDescription;
		public String explorerSubscriptionDescription;
		public String copyright;
		public String featuredTopicUrl; // Featured_Topic_Url
		public String twitterUrl;
		public String facebookUrl;
		public String upgradeText;
		public String privacyPolicyText;
		public String annualSavingsText;

		/**
		 * Reads the general app texts from the index dictionary. Every key except the about-us
		 * text must exist, or toString fails on null.
		 */
		public void setData(NSDictionary dict) {
			NSObject aboutUsValue = dict.objectForKey("Amazon_About_Us_Text");
			// Without the about-us key, aboutUsText keeps its previous value. Literal backslash-n
			// sequences become HTML line breaks, and escaped ampersands are restored.
			if (aboutUsValue != null)
				aboutUsText = dict.objectForKey("Amazon_About_Us_Text")
						.toString().replace("\\n", "<br/>").replace("&amp;", "&");
			aboutUsUrl = dict.objectForKey("About_Us_URL").toString();
			termsOfService = dict.objectForKey("Terms_Of_Service").toString();
						
			fullAccessSubscriptionDescription = dict.objectForKey(
					"Full_Access_Subsciption_Description_Amazon").toString();
			explorerSubscriptionDescription = dict.objectForKey(
					"Explorer_Subsciption_Description_Amazon").toString();
			copyright = dict.objectForKey("Copyright").toString();
			featuredTopicUrl = dict.objectForKey("Featured_Topic_Url")
					.toString();
			twitterUrl = dict.objectForKey("Twitter_URL").toString();
			facebookUrl = dict.objectForKey("Facebook_URL").toString();
			termsOfServiceUrl = dict.objectForKey("Terms_URL").toString();
			
			// The subscription descriptions take real newlines instead of HTML breaks, and escaped
			// ampersands are restored.
			fullAccessSubscriptionDescription = fullAccessSubscriptionDescription
					.replace("\\n", "\n").replace("&amp;", "&");
			explorerSubscriptionDescription = explorerSubscriptionDescription
					.replace("\\n", "\n").replace("&amp;", "&");

			upgradeText = dict.objectForKey("Upgrade_Confirmation_Text_Amazon")
					.toString();
			privacyPolicyText = dict.objectForKey("Privacy_Policy").toString();
			// Only backslash-n sequences are replaced here; escaped ampersands in the privacy text
			// are left as they are.
			privacyPolicyText = privacyPolicyText.replace("\\n", "<br/>");
			annualSavingsText = dict.objectForKey(
					"Full_Access_Annual_Savings_Message").toString();
		}
	}
}
