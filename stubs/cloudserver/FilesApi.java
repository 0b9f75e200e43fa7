package cloudserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the cloud server replacement (see CloudServer): the endpoints of one area, my cloud
 * files. A folder and its files are the user's Store nodes; a file's name is unique in its folder,
 * since rename names the file by folder and name. The Baidu netdisk, an account outside this app,
 * is kept in Store.netdisks.
 */
public class FilesApi {
	/** The extensions of each "type" that getList filters by. */
	private static final Map<String, List<String>> TYPES = new LinkedHashMap<String, List<String>>();

	static {
		TYPES.put("pic", Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp"));
		TYPES.put("movie", Arrays.asList("mp4", "3gp", "avi", "rmvb", "mkv", "mov", "wmv", "flv"));
		TYPES.put("music", Arrays.asList("mp3", "wav", "wma", "aac", "ogg", "flac", "amr", "m4a"));
		TYPES.put("doc", Arrays.asList("doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt"));
	}

	private FilesApi() {
	}

	static void register(CloudServer server) {
		Store store = server.store;
		server.signedIn("/getList", r -> {
			List<String> exts = TYPES.get(r.get("type"));
			if (exts == null && !r.get("type").isEmpty()) {
				throw new CloudServer.ApiError("400");
			}
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Store.Node node : store.children(r.user, folder(store, r).id)) {
				if (exts == null || exts.contains(node.ext())) {
					list.add(node.json());
				}
			}
			return CloudServer.reply("filelist", list);
		});
		server.signedIn("/newDir", r -> {
			Store.Node folder = folder(store, r);
			if (r.get("name").trim().isEmpty() || named(store, r.user, folder.id, r.get("name")) != null) {
				throw new CloudServer.ApiError("400");
			}
			store.add(r.user, folder.id, r.get("name"), true, null);
			return null;
		});
		server.signedIn("/rename", r -> {
			Store.Node node = named(store, r.user, folder(store, r).id, r.get("from"));
			if (node == null) {
				throw new CloudServer.ApiError("404");
			}
			if (r.get("to").trim().isEmpty() || named(store, r.user, node.pid, r.get("to")) != null) {
				throw new CloudServer.ApiError("400");
			}
			node.name = r.get("to");
			return null;
		});
		server.signedIn("/delFile", r -> {
			store.remove(own(store, r.user, r.get("id")));
			return null;
		});
		server.signedIn("/delFiles", r -> {
			// dir|id|name|size|folder#… : every entry must name one of the user's nodes.
			List<Store.Node> nodes = new ArrayList<Store.Node>();
			for (String entry : r.get("filelists").split("#+")) {
				String[] fields = entry.split("\\|");
				if (fields.length < 2) {
					throw new CloudServer.ApiError("400");
				}
				nodes.add(own(store, r.user, fields[1]));
			}
			for (Store.Node node : nodes) {
				store.remove(node);
			}
			return null;
		});
		server.signedIn("/searchFile", r -> {
			String keyword = r.get("keyword").trim().toLowerCase();
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Store.Node node : store.nodes.values()) {
				if (node.owner == r.user && !keyword.isEmpty() && node.name.toLowerCase().contains(keyword)) {
					list.add(node.json());
				}
			}
			return CloudServer.reply("filelist", list);
		});
		server.signedIn("/getFile", r -> bytes(file(store, r.user, r.get("fileid"))));
		server.signedIn("/putFile", r -> {
			CloudServer.Upload upload = r.files.get("newfile");
			Store.Node folder = folder(store, r);
			if (upload == null || upload.filename.isEmpty()) {
				throw new CloudServer.ApiError("400");
			}
			// A file of the same name in that folder gets the new content.
			Store.Node node = named(store, r.user, folder.id, upload.filename);
			if (node != null && node.dir) {
				throw new CloudServer.ApiError("400");
			}
			if (node == null) {
				node = store.add(r.user, folder.id, upload.filename, false, upload.data);
			} else {
				node.data = upload.data;
				node.mtime = Store.now();
			}
			return CloudServer.reply("file", node.json());
		});
		server.signedIn("/getQRURL", r -> {
			Store.Node node = file(store, r.user, r.get("id"));
			Map<String, Object> reply = CloudServer.reply("description", "get url ok");
			reply.put("url", CloudServer.link("file", node.id));
			return reply;
		});
		// Scanning a file's link collects a copy into the root of the scanner's drive.
		server.onScan("file", (user, id) -> {
			Store.Node node = store.nodes.get(id);
			if (node == null || node.dir) {
				throw new CloudServer.ApiError("404");
			}
			Store.Node copy = store.collect(user, node);
			String name = copy.name;
			for (int n = 2; named(store, user, "0", copy.name) != copy; n++) {
				int dot = name.lastIndexOf('.');
				copy.name = dot > 0 ? name.substring(0, dot) + "(" + n + ")" + name.substring(dot) : name + "(" + n + ")";
			}
			return "1";
		});
		server.signedIn("/addShare", r -> {
			Store.Node node = file(store, r.user, r.get("id"));
			int type = "1".equals(r.get("type")) ? 1 : "2".equals(r.get("type")) ? 2 : 0;
			Store.Group group = Store.member(type == 1 ? store.orgs.get(r.get("to_id"))
					: type == 2 ? store.teams.get(r.get("to_id")) : null, r.user);
			for (Store.Share share : store.shares) {
				if (share.file == node && share.type == type && share.toId.equals(group.id)) {
					return null;
				}
			}
			store.share(node, r.user, type, group.id);
			return null;
		});
		server.signedIn("/getShareList", r -> {
			CloudServer.User owner = r.get("uid").isEmpty() ? r.user : server.usersByUid.get(r.get("uid"));
			if (owner == null) {
				throw new CloudServer.ApiError("404");
			}
			// Newest first; another user's shares only where the viewer is a member.
			List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
			for (int i = store.shares.size() - 1; i >= 0; i--) {
				Store.Share share = store.shares.get(i);
				if (share.owner == owner && (owner == r.user || group(store, share).members.contains(r.user))) {
					Map<String, Object> json = share.file.json();
					json.put("mtime", String.valueOf(share.time));
					json.put("share_id", share.id);
					// 2: the file is no longer in its owner's drive.
					json.put("share_status", store.nodes.containsKey(share.file.id) ? 1 : 2);
					all.add(json);
				}
			}
			int start = Math.min(number(r.get("start"), 0), all.size());
			int end = Math.min(start + number(r.get("limit"), 20), all.size());
			Map<String, Object> reply = CloudServer.reply("count", all.size());
			reply.put("filelist", all.subList(start, end));
			return reply;
		});
		server.signedIn("/delShare", r -> {
			Store.Share share = share(store, r.get("share_id"));
			if (share == null || share.owner != r.user) {
				throw new CloudServer.ApiError("404");
			}
			store.shares.remove(share);
			return null;
		});
		server.signedIn("/downShareFile", r -> {
			Store.Share share = share(store, r.get("share_id"));
			if (share == null || !share.file.id.equals(r.get("file_id")) || !store.nodes.containsKey(share.file.id)) {
				throw new CloudServer.ApiError("404");
			}
			if (share.owner != r.user && !group(store, share).members.contains(r.user)) {
				throw new CloudServer.ApiError("403");
			}
			share.downloads++;
			return bytes(share.file);
		});
		server.signedIn("/api/baidu/getList", r -> {
			// path: "" or "/" for the root, else "/dir/sub"; folders are the prefixes of file
			// paths, listed before the files.
			String dir = r.get("path").replaceAll("/+$", "");
			Map<String, Store.Node> disk = store.netdisk(r.user);
			Map<String, Map<String, Object>> list = new LinkedHashMap<String, Map<String, Object>>();
			for (Map.Entry<String, Store.Node> entry : disk.entrySet()) {
				if (!entry.getKey().startsWith(dir + "/")) {
					continue;
				}
				String rest = entry.getKey().substring(dir.length() + 1);
				boolean isdir = rest.contains("/");
				String name = isdir ? rest.substring(0, rest.indexOf('/')) : rest;
				if (!list.containsKey(name)) {
					Map<String, Object> json = new LinkedHashMap<String, Object>();
					json.put("path", dir + "/" + name);
					json.put("name", name);
					json.put("isdir", isdir ? 1 : 0);
					json.put("size", isdir ? 0 : entry.getValue().data.length);
					json.put("mtime", String.valueOf(entry.getValue().mtime));
					list.put(name, json);
				}
			}
			if (list.isEmpty() && !dir.isEmpty()) {
				throw new CloudServer.ApiError("404");
			}
			List<Map<String, Object>> sorted = new ArrayList<Map<String, Object>>(list.values());
			sorted.sort((a, b) -> (Integer) b.get("isdir") - (Integer) a.get("isdir"));
			return CloudServer.reply("list", sorted);
		});
		server.signedIn("/api/baidu/getFile", r -> {
			Store.Node node = store.netdisk(r.user).get(r.get("path"));
			if (node == null) {
				throw new CloudServer.ApiError("404");
			}
			return bytes(node);
		});
	}

	/** The folder named by "folder": "0" is the root of the user's drive. */
	private static Store.Node folder(Store store, CloudServer.Request r) throws CloudServer.ApiError {
		if (r.get("folder").equals("0")) {
			return new Store.Node("0", r.user, "", "", true);
		}
		Store.Node node = own(store, r.user, r.get("folder"));
		if (!node.dir) {
			throw new CloudServer.ApiError("404");
		}
		return node;
	}

	private static Store.Node own(Store store, CloudServer.User user, String id) throws CloudServer.ApiError {
		Store.Node node = store.file(user, id);
		if (node == null) {
			throw new CloudServer.ApiError("404");
		}
		return node;
	}

	/** One of the user's files (not a folder). */
	private static Store.Node file(Store store, CloudServer.User user, String id) throws CloudServer.ApiError {
		Store.Node node = own(store, user, id);
		if (node.dir) {
			throw new CloudServer.ApiError("404");
		}
		return node;
	}

	private static Store.Node named(Store store, CloudServer.User user, String folderId, String name) {
		for (Store.Node node : store.children(user, folderId)) {
			if (node.name.equals(name)) {
				return node;
			}
		}
		return null;
	}

	private static Store.Share share(Store store, String id) {
		for (Store.Share share : store.shares) {
			if (share.id.equals(id)) {
				return share;
			}
		}
		return null;
	}

	private static Store.Group group(Store store, Store.Share share) {
		Store.Group group = (share.type == 1 ? store.orgs : store.teams).get(share.toId);
		return group != null ? group : new Store.Group("", "");
	}

	private static CloudServer.Bytes bytes(Store.Node node) {
		return new CloudServer.Bytes(node.data, "application/octet-stream");
	}

	private static int number(String value, int otherwise) {
		try {
			return Math.max(0, Integer.parseInt(value));
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}
}
