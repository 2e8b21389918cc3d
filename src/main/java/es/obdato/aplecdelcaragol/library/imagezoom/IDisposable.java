package es.obdato.aplecdelcaragol.library.imagezoom;

/**
 * Performs application-defined tasks associated with freeing, releasing, or resetting unmanaged resources.
 */
public interface IDisposable {
    /**
     * Callers release held resources here; the interface itself places no rule on repeated calls.
     */
    public void dispose();
};
