package com.raldeza.meter.live;

class Harmon {
    int magSize= 128, NbHarm=0, downEqualUp=0;
    double summit=0.d;
    int Bin_tab[]=new int[magSize];
    float Vlm_tab[]=new float[magSize];
    int bin=0;
    float vlm=0.f;
    public Harmon() {
        for(int i=0; i<magSize; i++) { Bin_tab[i]=0;  Vlm_tab[i]=0.f;  }
    }

    boolean setBin(int rank, int bin) { Bin_tab[rank] = bin;  return true; }
    boolean setVlm(int rank, int vlm) { Vlm_tab[rank] = vlm;  return true; }
    int getBin(int rank) { bin=Bin_tab[rank];  return bin;  }
    float getVlm(int rank) { vlm=Vlm_tab[rank];  return vlm;  }

    /**
     * Records each local maximum of mag[0..127]: a bin reached by a rise and followed by a fall.
     * Equal neighbours keep the state, so a flat top is recorded at its last bin. mag must hold at
     * least 128 values. resetHarm clears NbHarm and downEqualUp with the tables.
     */
    int getHarm(double mag[]) {

        for(int i=1; i<magSize; i++) {
            if       ((mag[i-1]) < (mag[i])) 				  { downEqualUp = 1; }
            else if ( (mag[i-1]) > (mag[i])) {
                if   (downEqualUp == 1) { downEqualUp=2; NbHarm++;
                    Bin_tab[i-1] = i-1;
                    Vlm_tab[i-1]=(float) mag[i-1];
                }
            }
        }
        return NbHarm;
    }

    boolean resetHarm()   {
        for(int i=0; i<magSize; i++)
        { Bin_tab[i] = 0;	 	Vlm_tab[i] = 0.f; }
        NbHarm = 0;	downEqualUp = 0;
        return true;
    }

    boolean SortHarm()
    // Permet de trier les Harmoniques en ordre decroissant de Vlm
    {
        float tempV;
        int tempB;
        // Exchange sort over all 128 slots, 8128 comparisons. Bins move with their volumes, so
        // each pair stays matched. Zeroed slots end up after positive volumes.
        for (int i = 0; i < magSize; i++)
        {
            for (int j = i+1; j <magSize ; j++)
            {
                if (Vlm_tab[i]<Vlm_tab[j])
                {
                    tempV=Vlm_tab[i];			tempB=Bin_tab[i];
                    Vlm_tab[i]=Vlm_tab[j];		Bin_tab[i]=Bin_tab[j];	Vlm_tab[j]=tempV;			Bin_tab[j]=tempB;
                }

            }
        }
        return false;
    }

    /**
     * Examples: bin 10 gives 20, bin 70 gives 102, bin 120 gives 108.
     */
    int expandAbcissHarm(int bin){
        // Doubles bins below 64, shifts bins 64-95 by 32 and halves (96 + bin) from 96 up
        int expandedX0=0;
        if (bin<64) {expandedX0= bin*2;
        } else if  (bin >=64 && bin < 96) {	 expandedX0 =  bin+32;
        } else if  (bin >= 96) {  expandedX0 = (96+bin)/2;
        }
        return expandedX0;
    }
}
