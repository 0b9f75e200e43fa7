package cloudserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the cloud server replacement (see CloudServer): the endpoints of one area. Each user
 * has address books of contacts (the first one is the default book, made on first use); a
 * contact keeps its vCard phones and emails with their TYPE values. Backup uploads the phone's
 * contacts as a vCard file, lead-in downloads a book as one. Invitations by email add a
 * registered user to an organization or a team, or are kept for an address nobody uses yet.
 */
class ContactsApi {
	private static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";

	static class Book {
		final String id;
		final CloudServer.User owner;
		final String name;

		Book(String id, CloudServer.User owner, String name) {
			this.id = id;
			this.owner = owner;
			this.name = name;
		}
	}

	/** A phone number or an email with its vCard TYPE values. */
	static class Value {
		final List<String> types;
		final String value;

		Value(List<String> types, String value) {
			this.types = types;
			this.value = value;
		}
	}

	static class Contact {
		final String id;
		final Book book;
		String fullname;
		List<Value> tel = new ArrayList<Value>();
		List<Value> email = new ArrayList<Value>();

		Contact(String id, Book book) {
			this.id = id;
			this.book = book;
		}
	}

	private final CloudServer server;
	private final List<Book> books = new ArrayList<Book>();
	private final Map<String, Contact> contacts = new LinkedHashMap<String, Contact>();
	/** Emails invited to a group that belong to no user yet. */
	private final Map<Store.Group, Set<String>> invited = new HashMap<Store.Group, Set<String>>();

	private ContactsApi(CloudServer server) {
		this.server = server;
	}

	static void register(CloudServer server) {
		ContactsApi api = new ContactsApi(server);
		Store store = server.store;
		server.signedIn("/api/contacts/getAddrBooks", r -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Book book : api.books(r.user)) {
				Map<String, Object> json = new LinkedHashMap<String, Object>();
				json.put("id", book.id);
				json.put("name", book.name);
				list.add(json);
			}
			return CloudServer.reply("addressbooks", list);
		});
		server.signedIn("/api/contacts/addAddrBook", r -> {
			String name = r.get("name").trim();
			if (name.isEmpty()) {
				throw new CloudServer.ApiError("400");
			}
			api.books(r.user);
			api.books.add(new Book(store.newId(), r.user, name));
			return null;
		});
		server.signedIn("/api/contacts/delAddrBook", r -> {
			Book book = api.book(r.user, r.get("id"));
			if (book == api.books(r.user).get(0)) {
				throw new CloudServer.ApiError("403");
			}
			api.books.remove(book);
			api.contacts.values().removeIf(c -> c.book == book);
			return null;
		});
		server.signedIn("/api/contacts/importContacts", r -> {
			Book book = api.book(r.user, r.get("id"));
			CloudServer.Upload file = r.files.get("newfile");
			if (file == null) {
				throw new CloudServer.ApiError("400");
			}
			api.importVCard(book, new String(file.data, StandardCharsets.UTF_8));
			return null;
		});
		server.signedIn("/api/contacts/exportContacts", r -> {
			Book book = api.book(r.user, r.get("ids"));
			StringBuilder vcf = new StringBuilder();
			for (Contact c : api.contacts.values()) {
				if (c.book == book) {
					vcf.append("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:").append(c.fullname).append("\r\n");
					api.writeValues(vcf, "TEL", c.tel);
					api.writeValues(vcf, "EMAIL", c.email);
					vcf.append("END:VCARD\r\n");
				}
			}
			if (vcf.length() == 0) {
				throw new CloudServer.ApiError("1");
			}
			return new CloudServer.Bytes(vcf.toString().getBytes(StandardCharsets.UTF_8), "application/octet-stream");
		});
		server.signedIn("/api/contacts/getContacts", r -> {
			// Book "0" stands for all the user's books.
			Book only = r.get("addrbook_id").equals("0") ? null : api.book(r.user, r.get("addrbook_id"));
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Contact c : api.contacts.values()) {
				if (c.book.owner == r.user && (only == null || c.book == only)) {
					list.add(api.summary(c));
				}
			}
			return CloudServer.reply("contacts", list);
		});
		server.signedIn("/api/contacts/getContact", r -> {
			Contact c = api.contact(r.user, r.get("id"));
			Map<String, Object> vcard = new LinkedHashMap<String, Object>();
			vcard.put("TEL", api.vcardValues(c.tel));
			vcard.put("EMAIL", api.vcardValues(c.email));
			Map<String, Object> json = api.summary(c);
			json.put("vcard", vcard);
			return CloudServer.reply("contact", json);
		});
		server.signedIn("/api/contacts/saveContact", r -> {
			JsonObject data;
			try {
				data = JsonParser.parseString(r.get("data")).getAsJsonObject();
			} catch (RuntimeException e) {
				throw new CloudServer.ApiError("400");
			}
			String fullname = data.has("FN") ? data.get("FN").getAsString().trim() : "";
			if (fullname.isEmpty()) {
				throw new CloudServer.ApiError("400");
			}
			Contact c;
			if (r.params.containsKey("id")) {
				c = api.contact(r.user, r.get("id"));
			} else {
				c = new Contact(store.newId(), api.book(r.user, r.get("addrbook_id")));
				api.contacts.put(c.id, c);
			}
			c.fullname = fullname;
			c.tel = api.savedValues(data.get("TEL"));
			c.email = api.savedValues(data.get("EMAIL"));
			return api.summary(c);
		});
		server.signedIn("/api/contacts/delContact", r -> {
			api.contacts.remove(api.contact(r.user, r.get("ids")).id);
			return null;
		});
		server.signedIn("/api/user/getInviteContent", r -> {
			String url = CloudServer.ADDRESS + "/invite?uid=" + r.user.uid;
			Map<String, Object> reply = CloudServer.reply("content", r.user.showname + " 邀请你一起用云盘存文件、分享文件：" + url);
			reply.put("url", url);
			return reply;
		});
		server.signedIn("/api/org/invite", r -> api.invite(store.orgs.get(r.get("tid")), r));
		server.signedIn("/api/team/invite", r -> api.invite(store.teams.get(r.get("gid")), r));
	}

	/** The user's address books, the default one first. */
	private List<Book> books(CloudServer.User user) {
		List<Book> list = new ArrayList<Book>();
		for (Book book : books) {
			if (book.owner == user) {
				list.add(book);
			}
		}
		if (list.isEmpty()) {
			Book book = new Book(server.store.newId(), user, "默认通讯录");
			books.add(book);
			list.add(book);
		}
		return list;
	}

	private Book book(CloudServer.User user, String id) throws CloudServer.ApiError {
		for (Book book : books(user)) {
			if (book.id.equals(id)) {
				return book;
			}
		}
		throw new CloudServer.ApiError("404");
	}

	private Contact contact(CloudServer.User user, String id) throws CloudServer.ApiError {
		Contact c = contacts.get(id);
		if (c == null || c.book.owner != user) {
			throw new CloudServer.ApiError("404");
		}
		return c;
	}

	/**
	 * A contact as lists show it: its first phone and first email (with "(+n)" for n more), and
	 * whether one of its emails is a user's ("added" "1", with that user's uid).
	 */
	private Map<String, Object> summary(Contact c) {
		CloudServer.User user = null;
		for (Value email : c.email) {
			if (user == null) {
				user = server.usersByEmail.get(email.value);
			}
		}
		Map<String, Object> json = new LinkedHashMap<String, Object>();
		json.put("id", c.id);
		json.put("fullname", c.fullname);
		json.put("phone", c.tel.isEmpty() ? "" : c.tel.get(0).value);
		json.put("email", c.email.isEmpty() ? "" : c.email.get(0).value + (c.email.size() > 1 ? "(+" + (c.email.size() - 1) + ")" : ""));
		json.put("added", user != null ? "1" : "0");
		json.put("uid", user != null ? user.uid : "");
		json.put("addrbook_id", c.book.id);
		return json;
	}

	private List<Map<String, Object>> vcardValues(List<Value> values) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Value v : values) {
			Map<String, Object> json = new LinkedHashMap<String, Object>();
			json.put("params", CloudServer.reply("type", v.types));
			json.put("value", v.value);
			list.add(json);
		}
		return list;
	}

	/** The TEL or EMAIL entries of saveContact's data: {"val_type": "CELL,WORK", "value": ...}. */
	private List<Value> savedValues(JsonElement entries) throws CloudServer.ApiError {
		List<Value> list = new ArrayList<Value>();
		if (entries == null) {
			return list;
		}
		try {
			for (JsonElement e : (JsonArray) entries) {
				JsonObject entry = e.getAsJsonObject();
				String value = entry.get("value").getAsString().trim();
				if (!value.isEmpty()) {
					list.add(new Value(Arrays.asList(entry.get("val_type").getAsString().split(",")), value));
				}
			}
		} catch (RuntimeException ex) {
			throw new CloudServer.ApiError("400");
		}
		return list;
	}

	private void writeValues(StringBuilder vcf, String name, List<Value> values) {
		for (Value v : values) {
			vcf.append(name).append(";TYPE=").append(String.join(",", v.types)).append(':').append(v.value).append("\r\n");
		}
	}

	/** Adds the contacts of a vCard file (FN, TEL and EMAIL with their TYPEs) to the book. */
	private void importVCard(Book book, String text) {
		Contact c = null;
		for (String line : text.replaceAll("\r?\n[ \t]", "").split("\r?\n")) {
			int colon = line.indexOf(':');
			if (colon < 0) {
				continue;
			}
			String[] params = line.substring(0, colon).split(";");
			String name = params[0].toUpperCase();
			String value = line.substring(colon + 1).trim();
			if (name.equals("BEGIN")) {
				c = new Contact(server.store.newId(), book);
			} else if (c == null) {
				continue;
			} else if (name.equals("FN")) {
				c.fullname = value;
			} else if ((name.equals("TEL") || name.equals("EMAIL")) && !value.isEmpty()) {
				List<String> types = new ArrayList<String>();
				for (int i = 1; i < params.length; i++) {
					String p = params[i].toUpperCase();
					p = p.startsWith("TYPE=") ? p.substring(5) : p;
					if (!p.contains("=")) {
						types.addAll(Arrays.asList(p.split(",")));
					}
				}
				(name.equals("TEL") ? c.tel : c.email).add(new Value(types, value));
			} else if (name.equals("END") && c.fullname != null && !c.fullname.isEmpty()) {
				contacts.put(c.id, c);
				c = null;
			}
		}
	}

	/** org/invite and team/invite: a member invites an email to the group. */
	private Object invite(Store.Group group, CloudServer.Request r) throws CloudServer.ApiError {
		Store.member(group, r.user);
		String email = r.get("email").trim();
		if (!email.matches(EMAIL)) {
			throw new CloudServer.ApiError("400");
		}
		CloudServer.User user = server.usersByEmail.get(email);
		if (user == null) {
			invited.computeIfAbsent(group, g -> new LinkedHashSet<String>()).add(email);
		} else if (!group.members.add(user)) {
			throw new CloudServer.ApiError("1");
		}
		return null;
	}
}
