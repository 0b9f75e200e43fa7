package cloudserver;

/**
 * Part of the cloud server replacement (see CloudServer): the endpoints of one area.
 */
class FilesApi {
	private FilesApi() {
	}

	static void register(CloudServer server) {
	}
}
