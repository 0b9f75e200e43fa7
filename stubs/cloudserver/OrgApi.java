package cloudserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the cloud server replacement (see CloudServer): the endpoints of one area.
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
	}
}
