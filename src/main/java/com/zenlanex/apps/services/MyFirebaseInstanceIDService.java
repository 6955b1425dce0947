package com.zenlanex.apps.services;

import d.b.b.l.q;

public class MyFirebaseInstanceIDService extends q {
}
