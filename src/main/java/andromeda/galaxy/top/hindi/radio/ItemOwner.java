package andromeda.galaxy.top.hindi.radio;

/**
 * The owner that each ItemData keeps. ItemData reads nothing of it, so it has no members.
 */
final class ItemOwner {
}
