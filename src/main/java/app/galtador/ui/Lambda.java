package app.galtador.ui;

/**
 * Base of the function objects; arity is the number of arguments the function takes.
 */
public abstract class Lambda
{
    private final int arity;

    protected Lambda(int arity)
    {
        this.arity = arity;
    }

    public int getArity()
    {
        return arity;
    }
}
