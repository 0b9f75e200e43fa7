package cloudserver;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.LinkedHashMap;

/**
 * Part of the cloud server replacement (see CloudServer): the state that the areas share. Each
 * user has a drive of folders and files; a share puts one of them before an organization or a
 * team; organizations and teams have members and admins.
 */
public class Store {
	/** A folder or a file in some user's drive. The root folder of every drive is "0". */
	public static class Node {
		public final String id;
		public final CloudServer.User owner;
		public String pid;
		public String name;
		public final boolean dir;
		public byte[] data = new byte[0];
		public long mtime = now();
		public final String skey;

		Node(String id, CloudServer.User owner, String pid, String name, boolean dir) {
			this.id = id;
			this.owner = owner;
			this.pid = pid;
			this.name = name;
			this.dir = dir;
			this.skey = "k" + id;
		}

		public String ext() {
			int dot = name.lastIndexOf('.');
			return dir || dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
		}

		/** The fields the app reads from a file entry (BaseFileEnity and CloudFileEnity). */
		public Map<String, Object> json() {
			Map<String, Object> json = new LinkedHashMap<String, Object>();
			json.put("file_id", id);
			json.put("name", name);
			json.put("mtime", String.valueOf(mtime));
			json.put("skey", skey);
			json.put("ext", ext());
			json.put("size", data.length);
			json.put("dir", dir ? 1 : 0);
			json.put("folder_id", dir ? id : "");
			json.put("pid", pid);
			return json;
		}
	}

	/** A file put before an organization (type 1) or a team (type 2). */
	public static class Share {
		public final String id;
		public final Node file;
		public final CloudServer.User owner;
		public final int type;
		public final String toId;
		public final long time = now();
		public int downloads;
		public int collects;

		Share(String id, Node file, CloudServer.User owner, int type, String toId) {
			this.id = id;
			this.file = file;
			this.owner = owner;
			this.type = type;
			this.toId = toId;
		}
	}

	/** An organization (tid) or a team (gid); a team may belong to an organization. */
	public static class Group {
		public final String id;
		public String name;
		public String description = "";
		public String avatar = "";
		public String addType = "0";
		public String tid = "";
		public final long ctime = now();
		public final Set<CloudServer.User> members = new LinkedHashSet<CloudServer.User>();
		public final Set<CloudServer.User> admins = new LinkedHashSet<CloudServer.User>();

		Group(String id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	public final Map<String, Node> nodes = new LinkedHashMap<String, Node>();
	public final List<Share> shares = new ArrayList<Share>();
	public final Map<String, Group> orgs = new LinkedHashMap<String, Group>();
	public final Map<String, Group> teams = new LinkedHashMap<String, Group>();
	private int nextId = 1;

	public static long now() {
		return System.currentTimeMillis() / 1000;
	}

	public String newId() {
		return String.valueOf(nextId++);
	}

	/** The folders first, then the files, of one folder of the user's drive. */
	public List<Node> children(CloudServer.User owner, String folderId) {
		List<Node> list = new ArrayList<Node>();
		for (int pass = 0; pass < 2; pass++) {
			for (Node node : nodes.values()) {
				if (node.owner == owner && node.pid.equals(folderId) && node.dir == (pass == 0)) {
					list.add(node);
				}
			}
		}
		return list;
	}

	public Node add(CloudServer.User owner, String folderId, String name, boolean dir, byte[] data) {
		Node node = new Node(newId(), owner, folderId, name, dir);
		if (data != null) {
			node.data = data;
		}
		nodes.put(node.id, node);
		return node;
	}

	/** A file of the user's drive, or null. */
	public Node file(CloudServer.User owner, String id) {
		Node node = nodes.get(id);
		return node != null && node.owner == owner ? node : null;
	}

	/** Removes a node and, for a folder, all it holds. */
	public void remove(Node node) {
		nodes.remove(node.id);
		if (node.dir) {
			for (Node child : children(node.owner, node.id)) {
				remove(child);
			}
		}
	}

	/** Copies a file into the root of the user's drive, as collecting a shared file does. */
	public Node collect(CloudServer.User user, Node file) {
		return add(user, "0", file.name, false, file.data.clone());
	}

	/** The organization or team (null if none), which the user must belong to: else "404" or "403". */
	public static Group member(Group group, CloudServer.User user) throws CloudServer.ApiError {
		if (group == null) {
			throw new CloudServer.ApiError("404");
		}
		if (!group.members.contains(user)) {
			throw new CloudServer.ApiError("403");
		}
		return group;
	}

	/** Adds the user to the organization or team (null if none), as scanning its card does. */
	public static void join(Group group, CloudServer.User user) throws CloudServer.ApiError {
		if (group == null) {
			throw new CloudServer.ApiError("404");
		}
		group.members.add(user);
	}

	/** A new organization whose creator is its first member and admin. */
	public Group addOrg(String name, CloudServer.User creator) {
		Group org = new Group(newId(), name);
		org.members.add(creator);
		org.admins.add(creator);
		orgs.put(org.id, org);
		return org;
	}

	/** A new team, in the organization tid or in none (""), whose creator is its first member and admin. */
	public Group addTeam(String name, String tid, CloudServer.User creator) {
		Group team = new Group(newId(), name);
		team.tid = tid;
		team.members.add(creator);
		team.admins.add(creator);
		teams.put(team.id, team);
		return team;
	}

	public Share share(Node file, CloudServer.User owner, int type, String toId) {
		Share share = new Share(newId(), file, owner, type, toId);
		shares.add(share);
		return share;
	}

	/**
	 * Each user's Baidu netdisk, an account outside this app kept here as part of the
	 * replacement: its files by absolute path ("/docs/a.txt"); folders are the paths' prefixes.
	 */
	private final Map<CloudServer.User, Map<String, Node>> netdisks = new java.util.HashMap<CloudServer.User, Map<String, Node>>();

	public Map<String, Node> netdisk(CloudServer.User user) {
		Map<String, Node> disk = netdisks.get(user);
		if (disk == null) {
			disk = new java.util.TreeMap<String, Node>();
			netdisks.put(user, disk);
		}
		return disk;
	}

	/** Puts a file into the user's netdisk, as the user's own netdisk client would. */
	public Node putNetdisk(CloudServer.User user, String path, byte[] data) {
		Node node = new Node(newId(), user, path.substring(0, path.lastIndexOf('/')), path.substring(path.lastIndexOf('/') + 1), false);
		node.data = data;
		netdisk(user).put(path, node);
		return node;
	}
}
