package oblerex.callescape.util;

/**
 * Kept as the type of AudioList's animationAudio field.
 */
public class AnimationAudio {
}
