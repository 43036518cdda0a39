/* Stand-in for OnekeyShare's dialog theme choice. */
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
    SKYBLUE
}
