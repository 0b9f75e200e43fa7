package cloudserver;

/**
 * Part of the cloud server replacement (see CloudServer): the endpoints of one area.
 */
class TeamApi {
	private TeamApi() {
	}

	static void register(CloudServer server) {
	}
}
