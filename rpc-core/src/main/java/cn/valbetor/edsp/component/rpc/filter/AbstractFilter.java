/*
 * Gives every filter a default id equal to its class's simple name, which is the id matched
 * against the rmFilters URL parameter.
 */
package cn.valbetor.edsp.component.rpc.filter;

public abstract class AbstractFilter implements Filter {

    public String getFilterId(){
        return this.getClass().getSimpleName();
    }
}
