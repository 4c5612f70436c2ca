package com.allarel.user;

/**
 * A user of the desktop part: the help desk's user, signed in to the same customer.
 */
public class User extends com.common.client.data.User {
}
