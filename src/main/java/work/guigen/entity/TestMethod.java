/*
 * Lombok-backed plan for one source method: its derived test name, the source method, whether a
 * duplicate forced a numbered rename, the final name, and whether to emit it.
 */
package work.guigen.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import spoon.reflect.declaration.CtMethod;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class TestMethod {

    private String testMethodName;
    private CtMethod<?> originalMethod;
    private Boolean changeName;
    private String changedTestMethodName;
    private Boolean needCreate;

}
