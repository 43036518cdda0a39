/* Routes of the server replacement for deal lists, details, reviews, search and favourites. */
package backend;

class Deals {
    static void register(Backend backend) {
    }
}
