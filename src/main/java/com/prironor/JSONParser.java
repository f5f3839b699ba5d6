package com.prironor;

/**
 * Created by mainscreen and FirebaseIDService, which call none of its members yet.
 */
public class JSONParser {
}
