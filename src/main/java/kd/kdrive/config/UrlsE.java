package kd.kdrive.config;

/**
 * Tags the requests made through HttpClientAPI, so one HttpHandlerDelegate can tell their answers
 * apart.
 */
public enum UrlsE {
	GET_SHARE_LIST, DEL_SHARE, CREATE_ORGANIZE, GET_ORGANIZE_INFO, UPDATE_ORGANIZE_INFO, GET_ORGANIZE_USERS, GET_CONTACTS, INVITE_TO_GROUP, INVITE_TO_ORGANIZE
}
