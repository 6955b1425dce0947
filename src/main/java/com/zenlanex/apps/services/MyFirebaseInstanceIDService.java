/*
 * Declares an empty subclass, so the inherited service behaviour applies unchanged.
 */
package com.zenlanex.apps.services;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
}
