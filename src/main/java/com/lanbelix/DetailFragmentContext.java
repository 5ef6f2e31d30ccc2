/*
 * Keeps the detail screen's felt state between view recreations: this client's own felt record and
 * the latest felt collection. DetailFragment writes both from its service callbacks and reads them
 * back in onViewCreated. hasFelt decides whether the felt button removes a record or creates one.
 */
package com.lanbelix;

import com.lanbelix.common.core.EarthquakeModel;
import com.lanbelix.common.ioo.Felt;
import com.lanbelix.common.ioo.FeltCollection;

public final class DetailFragmentContext extends EarthquakeFragmentContext {

    /**
     * Null while this client has no felt record for the event, either before the service replies
     * or after onDestroyFelt.
     */
    private Felt felt;
    /**
     * Its count is adjusted locally by DetailFragment on each create or destroy, so it may differ
     * from the service's count until the next fetch.
     */
    private FeltCollection feltCollection;

    public DetailFragmentContext(EarthquakeModel earthquake)
    {
        super(earthquake);
    }

    public boolean hasFelt()
    {
        return felt != null;
    }

    public Felt getFelt()
    {
        return felt;
    }

    public void setFelt(Felt felt)
    {
        this.felt = felt;
    }

    public boolean hasFeltCollection()
    {
        return (feltCollection != null);
    }

    public FeltCollection getFeltCollection()
    {
        return feltCollection;
    }

    public void setFeltCollection(FeltCollection feltCollection)
    {
        this.feltCollection = feltCollection;
    }

}
