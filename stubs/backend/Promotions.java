/* Routes of the server replacement for lotteries, cloud purchase, red envelopes and rebates. */
package backend;

class Promotions {
    static void register(Backend backend) {
    }
}
