// Stand-in for the maker's mediation library: the stage context a message reader/writer works in.
package com.zallador.pg.mediators;

public interface IBaseMessageContextReaderWriter {

    String getPolicyStageKey();
}
