package cloudserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the cloud server replacement (see CloudServer): the endpoints of one area, the
 * organizations. An organization's files are the shares of type 1 made to it; only its members
 * see them, and only its admins change it.
 */
class OrgApi {
	private OrgApi() {
	}

	static void register(CloudServer server) {
		Store store = server.store;
		server.signedIn("/getMyOrganization", r -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Store.Group org : store.orgs.values()) {
				if (org.members.contains(r.user)) {
					Map<String, Object> json = new LinkedHashMap<String, Object>();
					json.put("tid", org.id);
					json.put("name", org.name);
					json.put("avatar", org.avatar);
					list.add(json);
				}
			}
			return CloudServer.reply("organizations", list);
		});
		server.signedIn("/geteShareList", r -> {
			List<Map<String, Object>> files = files(store, member(store, r), "");
			int start = number(r.get("start"), 0);
			int end = Math.min(files.size(), start + number(r.get("limit"), 10));
			Map<String, Object> reply = CloudServer.reply("count", files.size());
			reply.put("files", start < end ? files.subList(start, end) : new ArrayList<Object>());
			return reply;
		});
		server.signedIn("/searcheShareList", r -> CloudServer.reply("files", files(store, member(store, r), r.get("keyword").trim())));
		server.signedIn("/api/org/getFile", r -> {
			Store.Share share = shared(store, r);
			share.downloads++;
			return new CloudServer.Bytes(share.file.data, "application/octet-stream");
		});
		server.signedIn("/api/org/collectFile", r -> {
			Store.Share share = shared(store, r);
			store.collect(r.user, share.file);
			share.collects++;
			return null;
		});
		server.signedIn("/api/org/getInfo", r -> CloudServer.reply("org", info(member(store, r))));
		server.signedIn("/getOrgUsers", r -> {
			Store.Group org = member(store, r);
			List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
			for (CloudServer.User user : org.members) {
				users.add(user.member(org.admins.contains(user)));
			}
			int start = Math.min(users.size(), number(r.get("start"), 0));
			int end = Math.min(users.size(), start + number(r.get("limit"), 10));
			return CloudServer.reply("users", new ArrayList<Object>(users.subList(start, end)));
		});
		server.signedIn("/api/org/update", r -> {
			Store.Group org = member(store, r);
			if (!org.admins.contains(r.user)) {
				throw new CloudServer.ApiError("403");
			}
			// Only the fields sent change; a name may not be blank.
			if (r.params.containsKey("cname")) {
				if (r.get("cname").trim().isEmpty()) {
					throw new CloudServer.ApiError("400");
				}
				org.name = r.get("cname");
			}
			if (r.params.containsKey("description")) {
				org.description = r.get("description");
			}
			if (r.params.containsKey("add_type")) {
				org.addType = r.get("add_type");
			}
			return CloudServer.reply("org", info(org));
		});
		server.signedIn("/api/org/create", r -> {
			if (r.get("name").trim().isEmpty()) {
				throw new CloudServer.ApiError("400");
			}
			return CloudServer.reply("tid", store.addOrg(r.get("name"), r.user).id);
		});
		// Scanning an organization's card joins it.
		server.onScan("org", (user, id) -> {
			Store.join(store.orgs.get(id), user);
			return "2";
		});
	}

	/** The organization "tid" names, which the caller must be a member of. */
	private static Store.Group member(Store store, CloudServer.Request r) throws CloudServer.ApiError {
		return Store.member(store.orgs.get(r.get("tid")), r.user);
	}

	/** The org's shared files whose name holds the keyword, newest share first. */
	private static List<Map<String, Object>> files(Store store, Store.Group org, String keyword) {
		List<Map<String, Object>> files = new ArrayList<Map<String, Object>>();
		for (int i = store.shares.size() - 1; i >= 0; i--) {
			Store.Share share = store.shares.get(i);
			if (share.type == 1 && share.toId.equals(org.id) && store.nodes.get(share.file.id) == share.file
					&& share.file.name.toLowerCase().contains(keyword.toLowerCase())) {
				Map<String, Object> json = share.file.json();
				json.put("sharename", share.owner.showname);
				json.put("download_count", share.downloads);
				json.put("collect_count", share.collects);
				files.add(json);
			}
		}
		return files;
	}

	/** The share of "file_id" (with its "skey") to an organization the caller is a member of. */
	private static Store.Share shared(Store store, CloudServer.Request r) throws CloudServer.ApiError {
		for (Store.Share share : store.shares) {
			Store.Group org = store.orgs.get(share.toId);
			if (share.type == 1 && share.file.id.equals(r.get("file_id")) && share.file.skey.equals(r.get("skey"))
					&& store.nodes.get(share.file.id) == share.file && org != null && org.members.contains(r.user)) {
				return share;
			}
		}
		throw new CloudServer.ApiError("404");
	}

	private static Map<String, Object> info(Store.Group org) {
		List<String> admins = new ArrayList<String>();
		for (CloudServer.User admin : org.admins) {
			admins.add(admin.uid);
		}
		Map<String, Object> json = new LinkedHashMap<String, Object>();
		json.put("tid", org.id);
		json.put("cname", org.name);
		json.put("description", org.description);
		json.put("ctime", String.valueOf(org.ctime));
		json.put("admin", admins);
		json.put("avatar", org.avatar);
		json.put("qr_url", CloudServer.link("org", org.id));
		return json;
	}

	private static int number(String value, int otherwise) {
		try {
			return Math.max(0, Integer.parseInt(value));
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}
}
