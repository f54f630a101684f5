/*
 * Stand-in for Firebase's instance id (com.google.firebase:firebase-iid), which no registry here
 * serves. Only what MyFirebaseInstanceIDService calls: one push token, made once per install
 * (here: per process) and handed out on every call.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
	private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
	private final String token = UUID.randomUUID().toString();

	public static FirebaseInstanceId getInstance() {
		return INSTANCE;
	}

	public String getToken() {
		return token;
	}
}
