/*
 * Groups the state that the ticks of one polling timer share; Polling itself cannot be created.
 */
package app.galtador.ui;

/**
 * State shared by the ticks of a polling timer.
 */
public final class Polling
{
    private Polling()
    {
    }

    /**
     * Number of ticks so far; one instance is shared by all ticks of one timer.
     */
    public static final class Counter
    {
        public int count;
    }
}
