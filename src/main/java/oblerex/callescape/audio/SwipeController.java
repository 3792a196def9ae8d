package oblerex.callescape.audio;

/**
 * Kept as the type of AudioList's swipeController field; the swipe itself is SwipeHelper's.
 */
public class SwipeController {
}
