// Stand-in for the Facebook SDK (stubs/). Called members only.
package com.facebook.login;

public class LoginResult {
}
