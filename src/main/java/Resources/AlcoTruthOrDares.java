/*
 * Draws random truth-or-dare entries from Lists.truthOrDareDTOs without repeats. Drawn entries are
 * tracked in the shared usedTexts list, which starts over once its size reaches the size of the
 * source list.
 */
package Resources;

import DTO.TruthOrDareDTO;

import StaticVariables.Lists;

import android.util.Log;

import java.util.ArrayList;
import java.util.Random;

public class AlcoTruthOrDares {
    /**
     * Shared across calls; it is created lazily and replaced with an empty list when it holds as
     * many entries as the source list.
     */
    public static ArrayList<TruthOrDareDTO> usedTexts;

    public static TruthOrDareDTO GetRandom(){
        if(usedTexts == null){
            usedTexts= new ArrayList<>();
        }
        if(usedTexts.size() >= Lists.truthOrDareDTOs.size()){
            usedTexts= new ArrayList<>();
        }
        TruthOrDareDTO selected = null;

        Random r = new Random();
        int nr = r.nextInt(Math.max(Lists.truthOrDareDTOs.size(), 1));

        if(Lists.truthOrDareDTOs.size() > 0){
            for (int i=0;i<Lists.truthOrDareDTOs.size();i++) {
                if(i == nr){
                    selected = Lists.truthOrDareDTOs.get(i);
                    // A repeat triggers a fresh draw through recursion, which relies on the reset
                    // check above to eventually reach an unused entry.
                    if(isUsed(selected)){
                        return GetRandom();
                    }
                    usedTexts.add(selected);
                }
            }
        }else {
            // An empty source list makes the method return null.
            Log.d("AlcoTruthOrDares", "DID NOT FIND ANY, Random: " + nr);
            selected = null;
        }


        return selected;
    }

    private static boolean isUsed(TruthOrDareDTO selected) {
        boolean returnVar = false;
        if(usedTexts != null){
            for(TruthOrDareDTO dto : usedTexts){
                // Compares by Id, so distinct objects that share an Id count as the same entry.
                if(dto.Id == selected.Id){
                    returnVar = true;
                }
            }
        }
        return returnVar;
    }
}
