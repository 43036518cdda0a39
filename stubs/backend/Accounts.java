/* Routes of the server replacement for sign-in, registration, the member and addresses. */
package backend;

class Accounts {
    static void register(Backend backend) {
    }
}
