package kd.kdrive.enity;

/**
 * One address book, as listed under "addressbooks".
 */
public class AddressBookEnity {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
