/* Routes of the server replacement for feedback, version and download. */
package backend;

class Misc {
    static void register(Backend backend) {
    }
}
