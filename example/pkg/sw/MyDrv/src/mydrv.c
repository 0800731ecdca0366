#include "mydrv.h"

int mydrv_init(void)
{
    return 0;
}
