package cloudserver;

/**
 * Part of the cloud server replacement (see CloudServer): the endpoints of one area.
 */
class ContactsApi {
	private ContactsApi() {
	}

	static void register(CloudServer server) {
	}
}
