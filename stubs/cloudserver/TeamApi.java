package cloudserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the cloud server replacement (see CloudServer): the endpoints of one area, teams. A team
 * is a Store.Group in store.teams; its files are the shares of type 2 to it. Only members see a
 * team; only its admins change it.
 */
class TeamApi {
	/** How many teams one user may have created ("1" from createGroup past it). */
	static final int CREATE_LIMIT = 10;

	private TeamApi() {
	}

	static void register(CloudServer server) {
		Store store = server.store;
		// 团队头像：gid -> 图片字节；地址带版本号，换了头像地址就变
		Map<String, byte[]> avatars = new HashMap<String, byte[]>();

		server.signedIn("/getMyGroups", r -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Store.Group team : store.teams.values()) {
				if (team.members.contains(r.user)) {
					Map<String, Object> json = new LinkedHashMap<String, Object>();
					json.put("gid", team.id);
					// the app keeps the current organization's teams and those of tid "0"
					json.put("tid", team.tid.isEmpty() ? "0" : team.tid);
					json.put("name", team.name);
					json.put("description", team.description);
					json.put("mtime", String.valueOf(team.ctime));
					json.put("gavatar", team.avatar);
					json.put("membercount", String.valueOf(team.members.size()));
					json.put("doccount", files(store, team).size());
					list.add(json);
				}
			}
			return CloudServer.reply("grouplist", list);
		});
		server.signedIn("/createGroup", r -> {
			String name = r.get("name").trim();
			String tid = r.get("tid");
			if (name.isEmpty() || !r.get("add_type").matches("[123]")) {
				throw new CloudServer.ApiError("400");
			}
			if (!tid.equals("0") && (store.orgs.get(tid) == null || !store.orgs.get(tid).members.contains(r.user))) {
				throw new CloudServer.ApiError("403");
			}
			int created = 0;
			for (Store.Group team : store.teams.values()) {
				// addTeam puts the creator first among the members
				created += !team.members.isEmpty() && team.members.iterator().next() == r.user ? 1 : 0;
			}
			if (created >= CREATE_LIMIT) {
				throw new CloudServer.ApiError("1");
			}
			Store.Group team = store.addTeam(name, tid.equals("0") ? "" : tid, r.user);
			team.description = r.get("description");
			team.addType = r.get("add_type");
			return CloudServer.reply("gid", team.id);
		});
		server.signedIn("/getGroupList", r -> {
			List<Store.Share> files = files(store, member(store, r));
			int start = number(r.get("start"));
			int end = Math.min(files.size(), start + number(r.get("limit")));
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Store.Share share : files.subList(Math.min(start, end), end)) {
				Map<String, Object> json = share.file.json();
				json.put("download_count", share.downloads);
				json.put("collect_count", share.collects);
				list.add(json);
			}
			return CloudServer.reply("files", list);
		});
		server.signedIn("/api/team/getFile", r -> {
			Store.Share share = visibleShare(store, r);
			share.downloads++;
			return new CloudServer.Bytes(share.file.data, "application/octet-stream");
		});
		server.signedIn("/api/team/collectFile", r -> {
			Store.Share share = visibleShare(store, r);
			store.collect(r.user, share.file);
			share.collects++;
			return null;
		});
		server.signedIn("/api/team/delFile", r -> {
			Store.Group team = member(store, r);
			for (Store.Share share : files(store, team)) {
				if (share.file.id.equals(r.get("file_id"))) {
					// 分享的人或管理员才能删
					if (share.owner != r.user && !team.admins.contains(r.user)) {
						throw new CloudServer.ApiError("403");
					}
					store.shares.remove(share);
					return null;
				}
			}
			throw new CloudServer.ApiError("404");
		});
		server.signedIn("/api/team/getInfo", r -> CloudServer.reply("team", info(member(store, r))));
		server.signedIn("/getGroupUsers", r -> {
			Store.Group team = member(store, r);
			List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
			// 管理员在前：设置管理员的列表按这个顺序分组
			for (int admin = 1; admin >= 0; admin--) {
				for (CloudServer.User user : team.members) {
					if (team.admins.contains(user) == (admin == 1)) {
						users.add(user.member(admin == 1));
					}
				}
			}
			int start = number(r.get("start"));
			int end = Math.min(users.size(), start + number(r.get("limit")));
			Map<String, Object> reply = CloudServer.reply("users", users.subList(Math.min(start, end), end));
			reply.put("count", users.size());
			return reply;
		});
		server.signedIn("/api/team/update", r -> {
			Store.Group team = admin(store, r);
			String name = r.params.get("name");
			String description = r.params.get("description");
			if (name != null && (name.trim().isEmpty() || name.length() > 10)
					|| description != null && description.length() > 100) {
				throw new CloudServer.ApiError("400");
			}
			if (name != null) {
				team.name = name.trim();
			}
			if (description != null) {
				team.description = description;
			}
			if (r.params.get("add_type") != null) {
				team.addType = r.get("add_type");
			}
			CloudServer.Upload avatar = r.files.get("avatar");
			if (avatar != null) {
				avatars.put(team.id, avatar.data);
				team.avatar = CloudServer.ADDRESS + "/teamAvatar?gid=" + team.id + "&v=" + store.newId();
			}
			return CloudServer.reply("team", info(team));
		});
		server.open("/teamAvatar", r -> {
			byte[] data = avatars.get(r.get("gid"));
			if (data == null) {
				throw new CloudServer.ApiError("404");
			}
			return new CloudServer.Bytes(data, "image/png");
		});
		server.signedIn("/api/team/setAdmin", r -> {
			Store.Group team = admin(store, r);
			List<CloudServer.User> users = users(team, r.get("admin"));
			if (r.get("op").equals("add")) {
				team.admins.addAll(users);
			} else if (r.get("op").equals("rm") && !team.admins.stream().allMatch(users::contains)) {
				// 团队至少留一个管理员
				team.admins.removeAll(users);
			} else {
				throw new CloudServer.ApiError("400");
			}
			return null;
		});
		server.signedIn("/api/team/setUser", r -> {
			Store.Group team = admin(store, r);
			List<CloudServer.User> users = users(team, r.get("uid"));
			if (!r.get("op").equals("rm") || team.admins.stream().allMatch(users::contains)) {
				throw new CloudServer.ApiError("400");
			}
			team.members.removeAll(users);
			team.admins.removeAll(users);
			return null;
		});
		server.onScan("team", (user, gid) -> {
			Store.join(store.teams.get(gid), user);
			return "3";
		});
	}

	/** The team of the request's "gid", which the user must belong to. */
	private static Store.Group member(Store store, CloudServer.Request r) throws CloudServer.ApiError {
		return Store.member(store.teams.get(r.get("gid")), r.user);
	}

	private static Store.Group admin(Store store, CloudServer.Request r) throws CloudServer.ApiError {
		Store.Group team = member(store, r);
		if (!team.admins.contains(r.user)) {
			throw new CloudServer.ApiError("403");
		}
		return team;
	}

	/** The team's files, newest first. */
	private static List<Store.Share> files(Store store, Store.Group team) {
		List<Store.Share> list = new ArrayList<Store.Share>();
		for (Store.Share share : store.shares) {
			if (share.type == 2 && share.toId.equals(team.id)) {
				list.add(0, share);
			}
		}
		return list;
	}

	/** The share of the request's file_id (with its skey) to a team the user belongs to. */
	private static Store.Share visibleShare(Store store, CloudServer.Request r) throws CloudServer.ApiError {
		for (Store.Share share : store.shares) {
			Store.Group team = share.type == 2 ? store.teams.get(share.toId) : null;
			if (team != null && team.members.contains(r.user) && share.file.id.equals(r.get("file_id"))
					&& share.file.skey.equals(r.get("skey"))) {
				return share;
			}
		}
		throw new CloudServer.ApiError("404");
	}

	/** The members named by a list of uids "u1,u2"; any other uid is refused. */
	private static List<CloudServer.User> users(Store.Group team, String uids) throws CloudServer.ApiError {
		List<CloudServer.User> users = new ArrayList<CloudServer.User>();
		for (String uid : uids.split(",")) {
			CloudServer.User found = null;
			for (CloudServer.User user : team.members) {
				found = user.uid.equals(uid) ? user : found;
			}
			if (found == null) {
				throw new CloudServer.ApiError("404");
			}
			users.add(found);
		}
		return users;
	}

	private static Map<String, Object> info(Store.Group team) {
		Map<String, Object> json = new LinkedHashMap<String, Object>();
		json.put("gid", team.id);
		json.put("name", team.name);
		json.put("description", team.description);
		json.put("ctime", String.valueOf(team.ctime));
		json.put("avatar", team.avatar);
		json.put("qr_url", CloudServer.link("team", team.id));
		List<String> admins = new ArrayList<String>();
		for (CloudServer.User user : team.admins) {
			admins.add(user.uid);
		}
		json.put("admin", admins);
		return json;
	}

	private static int number(String text) throws CloudServer.ApiError {
		try {
			return Math.max(0, Integer.parseInt(text));
		} catch (NumberFormatException e) {
			throw new CloudServer.ApiError("400");
		}
	}
}
