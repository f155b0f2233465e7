package com.mindbodyonline.data.services;

/**
 * Stand-in for the sign-in service's client, which is not rebuilt: it only holds the signed-in
 * user, or null when nobody is signed in.
 */
public class MBAuth {
    private static User sUser;

    public static User getUser() {
        return sUser;
    }

    public static void setUser(User user) {
        sUser = user;
    }

    public static class User {
        private final long id;

        public User(long id) {
            this.id = id;
        }

        public long getId() {
            return id;
        }
    }
}
