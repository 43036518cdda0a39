/* Routes of the server replacement for orders, coupons and their checks. */
package backend;

class Orders {
    static void register(Backend backend) {
    }
}
