package work.guigen.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A file to write: its path and its full content.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class FileInfo {

    private String path;
    private String content;

}
