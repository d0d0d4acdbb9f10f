/*
 * Keeps the animation parameters of a moving image column in an untyped, transient field, so
 * Gson's reflection skips it and the column adapter sets it through setAnimation. Callers must
 * check the runtime class before casting; getParams returns the same object.
 */
package de.rendavia.mticket.model.ticket;

/**
 * Image column that moves its image. The animation parameters are an {@link AnimationTicket}
 * (linear) or a {@link TicketHeaderAnimationParamsCircular}; TicketHeaderColumnAdapter reads them
 * from the JSON member "animation".
 */
public class TicketHeaderAnimatedContent extends TicketHeaderImageContent {

    private transient Object animation;

    public Object getAnimation() {
        return animation;
    }

    public Object getParams() {
        return animation;
    }

    public void setAnimation(final Object animation) {
        this.animation = animation;
    }
}
