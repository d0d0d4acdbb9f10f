/*
 * Mutable holder of the start page number and optional point that StartPageAction reads;
 * applyDefaults resets both and returns the same object, so it can be chained after construction.
 */
package app.galtador.ui;

/**
 * What the app opens with: a start page and the point it shows.
 */
public final class StartSettings {

    private int startPage;
    private PointInfo pointInfo;

    /**
     * The first page, no point.
     */
    public StartSettings applyDefaults() {
        this.startPage = 0;
        this.pointInfo = null;
        return this;
    }

    public int getStartPage() {
        return startPage;
    }

    public void setStartPage(int startPage) {
        this.startPage = startPage;
    }

    /**
     * Null when no point is to be shown.
     */
    public PointInfo getPointInfo() {
        return pointInfo;
    }

    public void setPointInfo(PointInfo pointInfo) {
        this.pointInfo = pointInfo;
    }
}
